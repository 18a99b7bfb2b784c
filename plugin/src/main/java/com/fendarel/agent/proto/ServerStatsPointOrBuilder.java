package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;
import com.fendarel.agent.shadow.protobuf.Timestamp;
import com.fendarel.agent.shadow.protobuf.TimestampOrBuilder;

/**
 * Read view shared by ServerStatsPoint and its builder. An unset message field returns its default
 * instance, never null, so check hasTimestamp or hasServerInfo first.
 */
public interface ServerStatsPointOrBuilder extends
    MessageOrBuilder {

  /**
   * @return whether the timestamp field is set.
   */
  boolean hasTimestamp();
  /**
   * @return The timestamp.
   */
  Timestamp getTimestamp();
  TimestampOrBuilder getTimestampOrBuilder();

  /**
   * @return whether the serverInfo field is set.
   */
  boolean hasServerInfo();
  /**
   * @return The serverInfo.
   */
  ServerInfo getServerInfo();
  ServerInfoOrBuilder getServerInfoOrBuilder();
}
