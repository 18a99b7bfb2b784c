package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;
import com.fendarel.agent.shadow.protobuf.Timestamp;
import com.fendarel.agent.shadow.protobuf.TimestampOrBuilder;

/**
 * id, version and terminalState have no presence, so "" or 0 reads as unset. The timestamps,
 * bytesTotal, error, sourceUrl and sha256 do have presence. getTerminalState maps unknown wire
 * numbers to UNRECOGNIZED.
 */
public interface UpdaterHistoryEntryOrBuilder extends
    MessageOrBuilder {

  /**
   * @return The id.
   */
  String getId();
  /**
   * @return The bytes for id.
   */
  ByteString
      getIdBytes();

  /**
   * @return The version.
   */
  String getVersion();
  /**
   * @return The bytes for version.
   */
  ByteString
      getVersionBytes();

  /**
   * @return The enum numeric value on the wire for terminalState.
   */
  int getTerminalStateValue();
  /**
   * @return The terminalState.
   */
  UpdaterState getTerminalState();

  /**
   * @return Whether the startedAt field is set.
   */
  boolean hasStartedAt();
  /**
   * @return The startedAt.
   */
  Timestamp getStartedAt();
  /**
   * getStartedAtOrBuilder returns the default Timestamp, not null, when hasStartedAt is false.
   */
  TimestampOrBuilder getStartedAtOrBuilder();

  /**
   * @return Whether the endedAt field is set.
   */
  boolean hasEndedAt();
  /**
   * @return The endedAt.
   */
  Timestamp getEndedAt();
  /**
   * getEndedAtOrBuilder returns the default Timestamp, not null, when hasEndedAt is false.
   */
  TimestampOrBuilder getEndedAtOrBuilder();

  /**
   * @return Whether the bytesTotal field is set.
   */
  boolean hasBytesTotal();
  /**
   * @return The bytesTotal.
   */
  long getBytesTotal();

  /**
   * @return Whether the error field is set.
   */
  boolean hasError();
  /**
   * @return The error.
   */
  String getError();
  /**
   * @return The bytes for error.
   */
  ByteString
      getErrorBytes();

  /**
   * @return Whether the sourceUrl field is set.
   */
  boolean hasSourceUrl();
  /**
   * @return The sourceUrl.
   */
  String getSourceUrl();
  /**
   * @return The bytes for sourceUrl.
   */
  ByteString
      getSourceUrlBytes();

  /**
   * @return Whether the sha256 field is set.
   */
  boolean hasSha256();
  /**
   * @return The sha256.
   */
  String getSha256();
  /**
   * @return The bytes for sha256.
   */
  ByteString
      getSha256Bytes();
}
