package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * getSdp returns the UTF-8 decoded text, and getSdpBytes returns the encoded bytes.
 */
public interface SignalAnswerOrBuilder extends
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
