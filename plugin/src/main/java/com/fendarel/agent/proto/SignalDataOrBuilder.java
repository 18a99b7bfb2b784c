package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

public interface SignalDataOrBuilder extends
    MessageOrBuilder {

  /**
   * @return whether the offer field is set.
   */
  boolean hasOffer();
  /**
   * @return The offer.
   */
  SignalOffer getOffer();
  SignalOfferOrBuilder getOfferOrBuilder();

  /**
   * @return whether the answer field is set.
   */
  boolean hasAnswer();
  /**
   * @return The answer.
   */
  SignalAnswer getAnswer();
  SignalAnswerOrBuilder getAnswerOrBuilder();

  /**
   * @return whether the iceCandidate field is set.
   */
  boolean hasIceCandidate();
  /**
   * @return The iceCandidate.
   */
  SignalIceCandidate getIceCandidate();
  SignalIceCandidateOrBuilder getIceCandidateOrBuilder();

  /**
   * Names the payload oneof member that is set, or PAYLOAD_NOT_SET. At most one member is set, and
   * setting another clears it.
   */
  public SignalData.PayloadCase getPayloadCase();
}
