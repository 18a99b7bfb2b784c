package com.fendarel.agent.proto;

/**
 * Both the message and its Builder implement this, so read-only code can accept either. There are
 * no has-methods, and unset fields read as 0.
 */
public interface VerificationHistoryBucketOrBuilder extends
        // @@protoc_insertion_point(interface_extends:fendarel.protocol.VerificationHistoryBucket)
        com.fendarel.agent.shadow.protobuf.MessageOrBuilder {

    /**
     * <code>int64 bucket_start_ms = 1;</code>
     * @return The bucketStartMs.
     */
    long getBucketStartMs();

    /**
     * <code>int32 created = 2;</code>
     * @return The created.
     */
    int getCreated();

    /**
     * <code>int32 accepted = 3;</code>
     * @return The accepted.
     */
    int getAccepted();

    /**
     * <code>int32 rejected = 4;</code>
     * @return The rejected.
     */
    int getRejected();

    /**
     * <code>int32 cancelled = 5;</code>
     * @return The cancelled.
     */
    int getCancelled();

    /**
     * <code>int32 risky = 6;</code>
     * @return The risky.
     */
    int getRisky();
}
