package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * accepted has no presence, so unset reads as false. result has hasResult.
 */
public interface UpdaterRestartResultOrBuilder extends
    MessageOrBuilder {

  /**
   * @return whether the result field is set.
   */
  boolean hasResult();
  /**
   * @return The result.
   */
  OperationOutcome getResult();
  OperationOutcomeOrBuilder getResultOrBuilder();

  /**
   * @return The accepted.
   */
  boolean getAccepted();
}
