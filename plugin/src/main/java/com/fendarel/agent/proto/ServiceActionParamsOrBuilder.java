package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * getActionValue keeps wire numbers that getAction reports as UNRECOGNIZED. getRequest returns a
 * default RequestOptions when hasRequest is false.
 */
public interface ServiceActionParamsOrBuilder extends
    MessageOrBuilder {

  /**
   * @return The name.
   */
  String getName();
  /**
   * @return The bytes for name.
   */
  ByteString
      getNameBytes();

  /**
   * @return The enum numeric value on the wire for action.
   */
  int getActionValue();
  /**
   * @return The action.
   */
  ServiceAction getAction();

  /**
   * @return whether the request field is set.
   */
  boolean hasRequest();
  /**
   * @return The request.
   */
  RequestOptions getRequest();
  RequestOptionsOrBuilder getRequestOrBuilder();
}
