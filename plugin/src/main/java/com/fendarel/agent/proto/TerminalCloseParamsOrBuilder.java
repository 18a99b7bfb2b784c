package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * getTerminalId returns an empty Uuid, not null, when unset, so check hasTerminalId.
 */
public interface TerminalCloseParamsOrBuilder extends
    MessageOrBuilder {

  /**
   * @return whether the terminalId field is set.
   */
  boolean hasTerminalId();
  /**
   * @return The terminalId.
   */
  Uuid getTerminalId();
  UuidOrBuilder getTerminalIdOrBuilder();
}
