package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;
import com.fendarel.agent.shadow.protobuf.Timestamp;
import com.fendarel.agent.shadow.protobuf.TimestampOrBuilder;

import java.util.List;

/**
 * Every scalar here has presence. A revision or sequence of 0 is a real value when hasRevision or
 * hasSequence is true, and is distinct from unset.
 */
public interface StreamRevisionOrBuilder extends
    MessageOrBuilder {

  /**
   * @return Whether the snapshotId field is set.
   */
  boolean hasSnapshotId();
  /**
   * @return The snapshotId.
   */
  String getSnapshotId();
  /**
   * @return The bytes for snapshotId.
   */
  ByteString
      getSnapshotIdBytes();

  /**
   * @return Whether the revision field is set.
   */
  boolean hasRevision();
  /**
   * @return The revision.
   */
  long getRevision();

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

  /**
   * warnings may be empty. getWarnings(index) needs 0 <= index < getWarningsCount().
   */
  List<OperationIssue>
      getWarningsList();
  OperationIssue getWarnings(int index);
  int getWarningsCount();
  List<? extends OperationIssueOrBuilder>
      getWarningsOrBuilderList();
  OperationIssueOrBuilder getWarningsOrBuilder(
      int index);
}
