package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * Only enabled and pid carry presence. For name, displayName, status and running, an empty string
 * or false cannot be told apart from unset.
 */
public interface ServiceInfoOrBuilder extends
    MessageOrBuilder {

  /**
   * @return The name.
   */
  String getName();
  /**
   * @return The bytes for name.
   */
  ByteString
      getNameBytes();

  /**
   * @return The displayName.
   */
  String getDisplayName();
  /**
   * @return The bytes for displayName.
   */
  ByteString
      getDisplayNameBytes();

  /**
   * @return The status.
   */
  String getStatus();
  /**
   * @return The bytes for status.
   */
  ByteString
      getStatusBytes();

  /**
   * @return The running.
   */
  boolean getRunning();

  /**
   * @return Whether the enabled field is set.
   */
  boolean hasEnabled();
  /**
   * @return The enabled.
   */
  boolean getEnabled();

  /**
   * @return Whether the pid field is set.
   */
  boolean hasPid();
  /**
   * @return The pid.
   */
  long getPid();
}
