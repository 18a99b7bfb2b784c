/*
 * Read access shared by ServiceListResult and its builder to its repeated list of ServiceInfo
 * entries.
 */
package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

import java.util.List;

public interface ServiceListResultOrBuilder extends
    MessageOrBuilder {

  List<ServiceInfo>
      getServicesList();
  ServiceInfo getServices(int index);
  int getServicesCount();
  List<? extends ServiceInfoOrBuilder>
      getServicesOrBuilderList();
  /**
   * Valid indexes run from zero to getServicesCount() minus one.
   */
  ServiceInfoOrBuilder getServicesOrBuilder(
      int index);
}
