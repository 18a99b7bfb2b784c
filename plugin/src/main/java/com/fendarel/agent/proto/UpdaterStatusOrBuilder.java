package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;
import com.fendarel.agent.shadow.protobuf.Timestamp;
import com.fendarel.agent.shadow.protobuf.TimestampOrBuilder;

/**
 * state, downloadEnabled and restartSupported have no presence, so 0 or false reads as unset.
 * Every other field has a has-method. getState maps unknown wire numbers to UNRECOGNIZED, while
 * getStateValue keeps them. A bytesTotal of 0 with hasBytesTotal true is a real value, so a ratio
 * over it needs a zero check.
 */
public interface UpdaterStatusOrBuilder extends
    MessageOrBuilder {

  /**
   * @return The enum numeric value on the wire for state.
   */
  int getStateValue();
  /**
   * @return The state.
   */
  UpdaterState getState();

  /**
   * @return Whether the currentVersion field is set.
   */
  boolean hasCurrentVersion();
  /**
   * @return The currentVersion.
   */
  String getCurrentVersion();
  /**
   * @return The bytes for currentVersion.
   */
  ByteString
      getCurrentVersionBytes();

  /**
   * @return Whether the latestVersion field is set.
   */
  boolean hasLatestVersion();
  /**
   * @return The latestVersion.
   */
  String getLatestVersion();
  /**
   * @return The bytes for latestVersion.
   */
  ByteString
      getLatestVersionBytes();

  /**
   * @return Whether the targetVersion field is set.
   */
  boolean hasTargetVersion();
  /**
   * @return The targetVersion.
   */
  String getTargetVersion();
  /**
   * @return The bytes for targetVersion.
   */
  ByteString
      getTargetVersionBytes();

  /**
   * @return Whether the lastCheckedAt field is set.
   */
  boolean hasLastCheckedAt();
  /**
   * @return The lastCheckedAt.
   */
  Timestamp getLastCheckedAt();
  /**
   * Each Timestamp getter here returns the default instance, not null, when its has-method is
   * false.
   */
  TimestampOrBuilder getLastCheckedAtOrBuilder();

  /**
   * @return Whether the lastTransitionAt field is set.
   */
  boolean hasLastTransitionAt();
  /**
   * @return The lastTransitionAt.
   */
  Timestamp getLastTransitionAt();
  TimestampOrBuilder getLastTransitionAtOrBuilder();

  /**
   * @return Whether the downloadStartedAt field is set.
   */
  boolean hasDownloadStartedAt();
  /**
   * @return The downloadStartedAt.
   */
  Timestamp getDownloadStartedAt();
  TimestampOrBuilder getDownloadStartedAtOrBuilder();

  /**
   * @return Whether the downloadEndedAt field is set.
   */
  boolean hasDownloadEndedAt();
  /**
   * @return The downloadEndedAt.
   */
  Timestamp getDownloadEndedAt();
  TimestampOrBuilder getDownloadEndedAtOrBuilder();

  /**
   * @return Whether the bytesDownloaded field is set.
   */
  boolean hasBytesDownloaded();
  /**
   * @return The bytesDownloaded.
   */
  long getBytesDownloaded();

  /**
   * @return Whether the bytesTotal field is set.
   */
  boolean hasBytesTotal();
  /**
   * @return The bytesTotal.
   */
  long getBytesTotal();

  /**
   * @return Whether the lastError field is set.
   */
  boolean hasLastError();
  /**
   * @return The lastError.
   */
  String getLastError();
  /**
   * @return The bytes for lastError.
   */
  ByteString
      getLastErrorBytes();

  /**
   * @return The downloadEnabled.
   */
  boolean getDownloadEnabled();

  /**
   * @return The restartSupported.
   */
  boolean getRestartSupported();
}
