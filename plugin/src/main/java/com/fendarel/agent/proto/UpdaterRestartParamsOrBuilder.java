package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * getRequest returns the default RequestOptions when hasRequest is false.
 */
public interface UpdaterRestartParamsOrBuilder extends
    MessageOrBuilder {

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
