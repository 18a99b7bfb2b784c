/*
 * Gives read access, shared by a snapshot message and its builder, to two repeated fields:
 * VerificationHistoryBucket records and OperationalEvent records. Each list has the same
 * accessors: the whole list, one element by index, a count, and OrBuilder views that can show
 * elements still being edited.
 */
package com.fendarel.agent.proto;

public interface VerificationHistorySnapshotOrBuilder extends
        // @@protoc_insertion_point(interface_extends:fendarel.protocol.VerificationHistorySnapshot)
        com.fendarel.agent.shadow.protobuf.MessageOrBuilder {

    java.util.List<com.fendarel.agent.proto.VerificationHistoryBucket> 
            getBucketsList();
    /**
     * Valid indexes run from 0 to getBucketsCount() minus 1.
     */
    com.fendarel.agent.proto.VerificationHistoryBucket getBuckets(int index);
    int getBucketsCount();
    java.util.List<? extends com.fendarel.agent.proto.VerificationHistoryBucketOrBuilder> 
            getBucketsOrBuilderList();
    com.fendarel.agent.proto.VerificationHistoryBucketOrBuilder getBucketsOrBuilder(
            int index);

    java.util.List<com.fendarel.agent.proto.OperationalEvent> 
            getEventsList();
    com.fendarel.agent.proto.OperationalEvent getEvents(int index);
    int getEventsCount();
    java.util.List<? extends com.fendarel.agent.proto.OperationalEventOrBuilder> 
            getEventsOrBuilderList();
    com.fendarel.agent.proto.OperationalEventOrBuilder getEventsOrBuilder(
            int index);
}
