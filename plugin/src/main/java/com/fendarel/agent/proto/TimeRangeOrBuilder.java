package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;
import com.fendarel.agent.shadow.protobuf.Timestamp;
import com.fendarel.agent.shadow.protobuf.TimestampOrBuilder;

/**
 * startAt and endAt are each optional. An unset bound returns the default Timestamp, so test
 * hasStartAt or hasEndAt first.
 */
public interface TimeRangeOrBuilder extends
    MessageOrBuilder {

  /**
   * @return whether the startAt field is set.
   */
  boolean hasStartAt();
  /**
   * @return The startAt.
   */
  Timestamp getStartAt();
  TimestampOrBuilder getStartAtOrBuilder();

  /**
   * @return whether the endAt field is set.
   */
  boolean hasEndAt();
  /**
   * @return The endAt.
   */
  Timestamp getEndAt();
  TimestampOrBuilder getEndAtOrBuilder();
}
