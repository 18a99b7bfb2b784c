package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * getKindValue keeps wire numbers that getKind maps to UNRECOGNIZED. message and outcome carry
 * presence, and getMessage returns "" when unset.
 */
public interface StreamControlOrBuilder extends
    MessageOrBuilder {

  /**
   * @return The enum numeric value on the wire for kind.
   */
  int getKindValue();
  /**
   * @return The kind.
   */
  StreamControlKind getKind();

  /**
   * @return Whether the message field is set.
   */
  boolean hasMessage();
  /**
   * @return The message.
   */
  String getMessage();
  /**
   * @return The bytes for message.
   */
  ByteString
      getMessageBytes();

  /**
   * @return whether the outcome field is set.
   */
  boolean hasOutcome();
  /**
   * @return The outcome.
   */
  OperationOutcome getOutcome();
  OperationOutcomeOrBuilder getOutcomeOrBuilder();
}
