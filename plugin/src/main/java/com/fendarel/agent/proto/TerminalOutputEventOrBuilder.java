package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;
import com.fendarel.agent.shadow.protobuf.Timestamp;
import com.fendarel.agent.shadow.protobuf.TimestampOrBuilder;

/**
 * data has no presence, but sequence and producedAt do. A sequence of 0 counts as a real value
 * only when hasSequence is true.
 */
public interface TerminalOutputEventOrBuilder extends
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

  /**
   * @return Whether the sequence field is set.
   */
  boolean hasSequence();
  /**
   * @return The sequence.
   */
  long getSequence();

  /**
   * @return Whether the producedAt field is set.
   */
  boolean hasProducedAt();
  /**
   * @return The producedAt.
   */
  Timestamp getProducedAt();
  TimestampOrBuilder getProducedAtOrBuilder();

  /**
   * @return Whether the resume field is set.
   */
  boolean hasResume();
  /**
   * @return The resume.
   */
  Cursor getResume();
  /**
   * getResumeOrBuilder returns an empty Cursor, not null, when hasResume is false.
   */
  CursorOrBuilder getResumeOrBuilder();
}
