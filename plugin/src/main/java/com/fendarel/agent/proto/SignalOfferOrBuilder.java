package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * Same shape as SignalAnswerOrBuilder. getSdpBytes returns the sdp without UTF-8 decoding.
 */
public interface SignalOfferOrBuilder extends
    MessageOrBuilder {

  /**
   * @return The sdp.
   */
  String getSdp();
  /**
   * @return The bytes for sdp.
   */
  ByteString
      getSdpBytes();
}
