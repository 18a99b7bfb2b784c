package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * getPage returns the default PageRequest when hasPage is false.
 */
public interface UpdaterHistoryParamsOrBuilder extends
    MessageOrBuilder {

  /**
   * @return whether the page field is set.
   */
  boolean hasPage();
  /**
   * @return The page.
   */
  PageRequest getPage();
  PageRequestOrBuilder getPageOrBuilder();
}
