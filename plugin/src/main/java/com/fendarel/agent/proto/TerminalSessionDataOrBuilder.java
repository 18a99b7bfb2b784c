package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * backlog has no presence. getBacklog returns "" both when it is unset and when it is empty.
 */
public interface TerminalSessionDataOrBuilder extends
    MessageOrBuilder {

  /**
   * @return whether the session field is set.
   */
  boolean hasSession();
  /**
   * @return The session.
   */
  TerminalSessionInfo getSession();
  TerminalSessionInfoOrBuilder getSessionOrBuilder();

  /**
   * @return The backlog.
   */
  String getBacklog();
  /**
   * @return The bytes for backlog.
   */
  ByteString
      getBacklogBytes();
}
