package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.FieldMask;
import com.fendarel.agent.shadow.protobuf.FieldMaskOrBuilder;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * When resume or fieldMask is unset, its getter returns an empty default rather than null, so
 * check hasResume and hasFieldMask.
 */
public interface ServerSubscribeParamsOrBuilder extends
    MessageOrBuilder {

  /**
   * @return whether the resume field is set.
   */
  boolean hasResume();
  /**
   * @return The resume.
   */
  Cursor getResume();
  CursorOrBuilder getResumeOrBuilder();

  /**
   * @return whether the fieldMask field is set.
   */
  boolean hasFieldMask();
  /**
   * @return The fieldMask.
   */
  FieldMask getFieldMask();
  FieldMaskOrBuilder getFieldMaskOrBuilder();
}
