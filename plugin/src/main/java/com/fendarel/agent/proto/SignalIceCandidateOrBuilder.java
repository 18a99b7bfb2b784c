package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * No field here has presence. An empty sdpMid or a zero sdpMlineIndex reads the same as unset.
 */
public interface SignalIceCandidateOrBuilder extends
    MessageOrBuilder {

  /**
   * @return The candidate.
   */
  String getCandidate();
  /**
   * @return The bytes for candidate.
   */
  ByteString
      getCandidateBytes();

  /**
   * @return The sdpMid.
   */
  String getSdpMid();
  /**
   * @return The bytes for sdpMid.
   */
  ByteString
      getSdpMidBytes();

  /**
   * @return The sdpMlineIndex.
   */
  int getSdpMlineIndex();
}
