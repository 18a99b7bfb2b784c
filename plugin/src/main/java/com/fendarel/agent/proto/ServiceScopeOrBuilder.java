package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * getAllowedActionsList maps unknown wire numbers to UNRECOGNIZED. getAllowedActionsValueList
 * keeps the raw numbers, with the same order and count.
 */
public interface ServiceScopeOrBuilder extends
    MessageOrBuilder {

  List<StringMatcher>
      getNamesList();
  /**
   * index must be below getNamesCount(), or IndexOutOfBoundsException is thrown.
   */
  StringMatcher getNames(int index);
  int getNamesCount();
  List<? extends StringMatcherOrBuilder>
      getNamesOrBuilderList();
  StringMatcherOrBuilder getNamesOrBuilder(
      int index);

  /**
   * @return A list containing the allowedActions.
   */
  List<ServiceAction> getAllowedActionsList();
  /**
   * @return The count of allowedActions.
   */
  int getAllowedActionsCount();
  /**
   * @param index The index of the element to return.
   * @return The allowedActions at the given index.
   */
  ServiceAction getAllowedActions(int index);
  /**
   * @return A list containing the enum numeric values on the wire for allowedActions.
   */
  List<Integer>
      getAllowedActionsValueList();
  /**
   * @param index The index of the value to return.
   * @return The enum numeric value on the wire of allowedActions at the given index.
   */
  int getAllowedActionsValue(int index);
}
