package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * query has explicit presence, so an empty query the caller set differs from no query. getQuery
 * returns "" in both cases.
 */
public interface ServiceListParamsOrBuilder extends
    MessageOrBuilder {

  /**
   * @return Whether the query field is set.
   */
  boolean hasQuery();
  /**
   * @return The query.
   */
  String getQuery();
  /**
   * @return The bytes for query.
   */
  ByteString
      getQueryBytes();

  /**
   * @return whether the resume field is set.
   */
  boolean hasResume();
  /**
   * @return The resume.
   */
  Cursor getResume();
  CursorOrBuilder getResumeOrBuilder();
}
