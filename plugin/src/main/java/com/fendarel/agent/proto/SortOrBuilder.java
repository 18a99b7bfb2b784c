package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * descending has no presence, so false reads the same whether it was set or not.
 */
public interface SortOrBuilder extends
    MessageOrBuilder {

  /**
   * @return The field.
   */
  String getField();
  /**
   * @return The bytes for field.
   */
  ByteString
      getFieldBytes();

  /**
   * @return The descending.
   */
  boolean getDescending();
}
