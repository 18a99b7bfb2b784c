package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * path has no presence, so an empty path cannot be told apart from unset. locator does have
 * hasLocator.
 */
public interface SqliteDataSourceConfigOrBuilder extends
    MessageOrBuilder {

  /**
   * @return The path.
   */
  String getPath();
  /**
   * @return The bytes for path.
   */
  ByteString
      getPathBytes();

  /**
   * @return whether the locator field is set.
   */
  boolean hasLocator();
  /**
   * @return The locator.
   */
  FsLocator getLocator();
  FsLocatorOrBuilder getLocatorOrBuilder();
}
