package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * Read view of TerminalSessionRequest. Each getter returns a default instance, never null, when
 * its field is unset.
 */
public interface TerminalSessionRequestOrBuilder extends
    MessageOrBuilder {

  /**
   * @return whether the open field is set.
   */
  boolean hasOpen();
  /**
   * @return The open.
   */
  TerminalOpenParams getOpen();
  TerminalOpenParamsOrBuilder getOpenOrBuilder();

  /**
   * @return whether the input field is set.
   */
  boolean hasInput();
  /**
   * @return The input.
   */
  TerminalInputParams getInput();
  TerminalInputParamsOrBuilder getInputOrBuilder();

  /**
   * @return whether the resize field is set.
   */
  boolean hasResize();
  /**
   * @return The resize.
   */
  TerminalResizeParams getResize();
  TerminalResizeParamsOrBuilder getResizeOrBuilder();

  /**
   * @return whether the close field is set.
   */
  boolean hasClose();
  /**
   * @return The close.
   */
  TerminalCloseParams getClose();
  TerminalCloseParamsOrBuilder getCloseOrBuilder();

  /**
   * Reports which event oneof member is set, or EVENT_NOT_SET. Setting a member on the builder
   * clears whichever member was set before.
   */
  public TerminalSessionRequest.EventCase getEventCase();
}
