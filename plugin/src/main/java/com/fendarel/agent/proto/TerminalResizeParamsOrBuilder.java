package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * cols and rows have no presence, so each reads as 0 when unset.
 */
public interface TerminalResizeParamsOrBuilder extends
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
   * @return The cols.
   */
  int getCols();

  /**
   * @return The rows.
   */
  int getRows();
}
