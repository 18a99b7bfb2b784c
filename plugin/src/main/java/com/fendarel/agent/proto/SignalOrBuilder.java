package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * sessionId, data and attemptId are separate fields, not a oneof. An unset one returns its default
 * instance, so test its has-method first.
 */
public interface SignalOrBuilder extends
    MessageOrBuilder {

  /**
   * @return whether the sessionId field is set.
   */
  boolean hasSessionId();
  /**
   * @return The sessionId.
   */
  Uuid getSessionId();
  UuidOrBuilder getSessionIdOrBuilder();

  /**
   * @return whether the data field is set.
   */
  boolean hasData();
  /**
   * @return The data.
   */
  SignalData getData();
  SignalDataOrBuilder getDataOrBuilder();

  /**
   * @return whether the attemptId field is set.
   */
  boolean hasAttemptId();
  /**
   * @return The attemptId.
   */
  Uuid getAttemptId();
  UuidOrBuilder getAttemptIdOrBuilder();
}
