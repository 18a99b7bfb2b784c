/*
 * Read access shared by the ServiceListEvent message and its builder to its metadata, snapshot and
 * control fields.
 */
package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

public interface ServiceListEventOrBuilder extends
    MessageOrBuilder {

  boolean hasMeta();
  StreamRevision getMeta();
  StreamRevisionOrBuilder getMetaOrBuilder();

  boolean hasSnapshot();
  ServiceListResult getSnapshot();
  ServiceListResultOrBuilder getSnapshotOrBuilder();

  boolean hasControl();
  StreamControl getControl();
  StreamControlOrBuilder getControlOrBuilder();

  /**
   * Tells which event member is set; check it before reading a payload.
   */
  public ServiceListEvent.EventCase getEventCase();
}
