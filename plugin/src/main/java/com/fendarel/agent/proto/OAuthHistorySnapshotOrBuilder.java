package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * The OrBuilder getters let callers read nested buckets and events straight from a builder without
 * building them. The plain getters return built messages.
 */
public interface OAuthHistorySnapshotOrBuilder extends
    // @@protoc_insertion_point(interface_extends:fendarel.protocol.OAuthHistorySnapshot)
    MessageOrBuilder {

  /**
   * <pre>
   * OAuth history buckets.
   * </pre>
   */
  List<OAuthHistoryBucket>
      getBucketsList();
  /**
   * <pre>
   * OAuth history buckets.
   * </pre>
   */
  OAuthHistoryBucket getBuckets(int index);
  /**
   * <pre>
   * OAuth history buckets.
   * </pre>
   */
  int getBucketsCount();
  /**
   * <pre>
   * OAuth history buckets.
   * </pre>
   */
  List<? extends OAuthHistoryBucketOrBuilder>
      getBucketsOrBuilderList();
  /**
   * <pre>
   * OAuth history buckets.
   * </pre>
   */
  OAuthHistoryBucketOrBuilder getBucketsOrBuilder(
      int index);

  /**
   * <pre>
   * Operational events.
   * </pre>
   */
  List<OperationalEvent>
      getEventsList();
  /**
   * <pre>
   * Operational events.
   * </pre>
   */
  OperationalEvent getEvents(int index);
  /**
   * <pre>
   * Operational events.
   * </pre>
   */
  int getEventsCount();
  /**
   * <pre>
   * Operational events.
   * </pre>
   */
  List<? extends OperationalEventOrBuilder>
      getEventsOrBuilderList();
  /**
   * <pre>
   * Operational events.
   * </pre>
   */
  OperationalEventOrBuilder getEventsOrBuilder(
      int index);
}
