package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * data has no presence, so getData returns "" when unset. getDataBytes returns the undecoded
 * bytes.
 */
public interface TerminalInputParamsOrBuilder extends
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

  /**
   * @return The data.
   */
  String getData();
  /**
   * @return The bytes for data.
   */
  ByteString
      getDataBytes();
}
