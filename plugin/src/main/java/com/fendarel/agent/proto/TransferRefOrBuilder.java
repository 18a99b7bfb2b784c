package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * getId returns an empty Uuid, not null, when hasId is false.
 */
public interface TransferRefOrBuilder extends
    MessageOrBuilder {

  /**
   * @return whether the id field is set.
   */
  boolean hasId();
  /**
   * @return The id.
   */
  Uuid getId();
  UuidOrBuilder getIdOrBuilder();
}
