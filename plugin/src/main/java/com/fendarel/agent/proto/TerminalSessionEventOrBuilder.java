/*
 * Read access shared by the TerminalSessionEvent message and its builder to the metadata,
 * snapshot, output, exit and control fields of a terminal session stream.
 */
package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

public interface TerminalSessionEventOrBuilder extends
    MessageOrBuilder {

  boolean hasMeta();
  StreamRevision getMeta();
  StreamRevisionOrBuilder getMetaOrBuilder();

  boolean hasSnapshot();
  TerminalSessionData getSnapshot();
  TerminalSessionDataOrBuilder getSnapshotOrBuilder();

  boolean hasOutput();
  TerminalOutputEvent getOutput();
  TerminalOutputEventOrBuilder getOutputOrBuilder();

  boolean hasExit();
  TerminalExitEvent getExit();
  TerminalExitEventOrBuilder getExitOrBuilder();

  boolean hasControl();
  StreamControl getControl();
  StreamControlOrBuilder getControlOrBuilder();

  /**
   * Reports which event member is set; check it before reading a payload.
   */
  public TerminalSessionEvent.EventCase getEventCase();
}
