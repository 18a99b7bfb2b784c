package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * caseSensitive has no presence, so unset reads as false. getMatchType returns UNRECOGNIZED for
 * unknown wire numbers.
 */
public interface StringMatcherOrBuilder extends
    MessageOrBuilder {

  /**
   * @return The enum numeric value on the wire for matchType.
   */
  int getMatchTypeValue();
  /**
   * @return The matchType.
   */
  MatchType getMatchType();

  /**
   * @return The pattern.
   */
  String getPattern();
  /**
   * @return The bytes for pattern.
   */
  ByteString
      getPatternBytes();

  /**
   * @return The caseSensitive.
   */
  boolean getCaseSensitive();
}
