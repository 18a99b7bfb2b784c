/*
 * Read access shared by UpdaterHistoryResult and its builder to a repeated list of updater history
 * entries and optional paging info.
 */
package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

import java.util.List;

public interface UpdaterHistoryResultOrBuilder extends
    MessageOrBuilder {

  List<UpdaterHistoryEntry>
      getEntriesList();
  UpdaterHistoryEntry getEntries(int index);
  int getEntriesCount();
  List<? extends UpdaterHistoryEntryOrBuilder>
      getEntriesOrBuilderList();
  /**
   * Valid indexes run from zero to getEntriesCount() minus one.
   */
  UpdaterHistoryEntryOrBuilder getEntriesOrBuilder(
      int index);

  /**
   * @return whether the page field is set.
   */
  boolean hasPage();
  /**
   * @return The page.
   */
  PageInfo getPage();
  PageInfoOrBuilder getPageOrBuilder();
}
