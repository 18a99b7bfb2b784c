package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * Implemented by both the message and its builder, so code that only reads the three counts can
 * accept either.
 */
public interface OAuthHistoryBucketOrBuilder extends
    // @@protoc_insertion_point(interface_extends:fendarel.protocol.OAuthHistoryBucket)
    MessageOrBuilder {

  /**
   * <pre>
   * Bucket start time in milliseconds.
   * </pre>
   *
   * <code>int64 bucket_start_ms = 1;</code>
   * @return The bucketStartMs.
   */
  long getBucketStartMs();

  /**
   * <pre>
   * OAuth success count.
   * </pre>
   *
   * <code>int32 oauth_successes = 2;</code>
   * @return The oauthSuccesses.
   */
  int getOauthSuccesses();

  /**
   * <pre>
   * OAuth failure count.
   * </pre>
   *
   * <code>int32 oauth_failures = 3;</code>
   * @return The oauthFailures.
   */
  int getOauthFailures();
}
