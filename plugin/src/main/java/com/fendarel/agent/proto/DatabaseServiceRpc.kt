/*
 * Connects the database service to the shared rpc layer. Nine descriptors from the DatabaseService
 * entry of the Database proto descriptor pair method names with request and response types.
 * AsyncService gives one suspend handler per method, and DatabaseServiceImplBase registers them
 * under SERVICE_NAME in its final bindService. All nine methods are unary, so no RpcServerStream
 * is involved and each handler returns a single message. A server extends the base class and
 * overrides what it supports; any handler left alone passes its descriptor to
 * RpcServerCalls.unimplementedUnary.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object DatabaseServiceRpc {
  /**
   * Its last segment must match the "DatabaseService" lookup used by every descriptor here.
   */
  const val SERVICE_NAME: String = "fendarel.protocol.DatabaseService"

  /**
   * DataSourceUpsert returns the resulting DataSource message rather than an OperationOutcome,
   * unlike DataSourceDelete.
   */
  val METHOD_DATA_SOURCE_UPSERT: RpcMethodDescriptor<DataSourceUpsertParams, DataSource> =
    RpcMethodDescriptor.create(
      Database.getDescriptor().findServiceByName("DatabaseService"),
      "DataSourceUpsert",
      DataSourceUpsertParams.getDefaultInstance(),
      DataSource.getDefaultInstance(),
    )

  val METHOD_DATA_SOURCE_DELETE: RpcMethodDescriptor<DataSourceDeleteParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Database.getDescriptor().findServiceByName("DatabaseService"),
      "DataSourceDelete",
      DataSourceDeleteParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * List, Schema, TablePage and ExpertQuery return dedicated result types. The descriptors are
   * built once, on first access to the object, in declaration order.
   */
  val METHOD_LIST: RpcMethodDescriptor<DatabaseListParams, DatabaseListResult> =
    RpcMethodDescriptor.create(
      Database.getDescriptor().findServiceByName("DatabaseService"),
      "List",
      DatabaseListParams.getDefaultInstance(),
      DatabaseListResult.getDefaultInstance(),
    )

  val METHOD_SCHEMA: RpcMethodDescriptor<DatabaseSchemaParams, DatabaseSchemaResult> =
    RpcMethodDescriptor.create(
      Database.getDescriptor().findServiceByName("DatabaseService"),
      "Schema",
      DatabaseSchemaParams.getDefaultInstance(),
      DatabaseSchemaResult.getDefaultInstance(),
    )

  val METHOD_TABLE_PAGE: RpcMethodDescriptor<DatabaseTablePageParams, DatabaseTablePageResult> =
    RpcMethodDescriptor.create(
      Database.getDescriptor().findServiceByName("DatabaseService"),
      "TablePage",
      DatabaseTablePageParams.getDefaultInstance(),
      DatabaseTablePageResult.getDefaultInstance(),
    )

  /**
   * Insert, Update and Delete each take their own params type but share OperationOutcome as the
   * reply.
   */
  val METHOD_INSERT: RpcMethodDescriptor<DatabaseInsertParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Database.getDescriptor().findServiceByName("DatabaseService"),
      "Insert",
      DatabaseInsertParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * A plain name such as "Update" is looked up only within the service returned by
   * findServiceByName, so the string does not need to be unique across services.
   */
  val METHOD_UPDATE: RpcMethodDescriptor<DatabaseUpdateParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Database.getDescriptor().findServiceByName("DatabaseService"),
      "Update",
      DatabaseUpdateParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_DELETE: RpcMethodDescriptor<DatabaseDeleteParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Database.getDescriptor().findServiceByName("DatabaseService"),
      "Delete",
      DatabaseDeleteParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_EXPERT_QUERY: RpcMethodDescriptor<DatabaseExpertQueryParams, DatabaseExpertQueryResult> =
    RpcMethodDescriptor.create(
      Database.getDescriptor().findServiceByName("DatabaseService"),
      "ExpertQuery",
      DatabaseExpertQueryParams.getDefaultInstance(),
      DatabaseExpertQueryResult.getDefaultInstance(),
    )

  /**
   * Every handler is a suspend function that takes the call context and one request message.
   */
  interface AsyncService {
    suspend fun dataSourceUpsert(context: RpcInvocationContext, request: DataSourceUpsertParams): DataSource
    suspend fun dataSourceDelete(context: RpcInvocationContext, request: DataSourceDeleteParams): OperationOutcome
    suspend fun list(context: RpcInvocationContext, request: DatabaseListParams): DatabaseListResult
    suspend fun schema(context: RpcInvocationContext, request: DatabaseSchemaParams): DatabaseSchemaResult
    suspend fun tablePage(context: RpcInvocationContext, request: DatabaseTablePageParams): DatabaseTablePageResult
    suspend fun insert(context: RpcInvocationContext, request: DatabaseInsertParams): OperationOutcome
    suspend fun update(context: RpcInvocationContext, request: DatabaseUpdateParams): OperationOutcome
    suspend fun delete(context: RpcInvocationContext, request: DatabaseDeleteParams): OperationOutcome
    suspend fun expertQuery(context: RpcInvocationContext, request: DatabaseExpertQueryParams): DatabaseExpertQueryResult
  }

  abstract class DatabaseServiceImplBase : RpcBindableService, AsyncService {
    /**
     * Final, so routing stays fixed to these nine descriptors, each registered with addUnary.
     * Bound references such as ::list dispatch virtually, so the server calls the subclass's
     * override.
     */
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_DATA_SOURCE_UPSERT, ::dataSourceUpsert)
        .addUnary(METHOD_DATA_SOURCE_DELETE, ::dataSourceDelete)
        .addUnary(METHOD_LIST, ::list)
        .addUnary(METHOD_SCHEMA, ::schema)
        .addUnary(METHOD_TABLE_PAGE, ::tablePage)
        .addUnary(METHOD_INSERT, ::insert)
        .addUnary(METHOD_UPDATE, ::update)
        .addUnary(METHOD_DELETE, ::delete)
        .addUnary(METHOD_EXPERT_QUERY, ::expertQuery)
        .build()
    }

    /**
     * Default for an implementation that does not serve DataSourceUpsert: the helper's result for
     * METHOD_DATA_SOURCE_UPSERT is returned as the reply.
     */
    override suspend fun dataSourceUpsert(context: RpcInvocationContext, request: DataSourceUpsertParams): DataSource {
      return RpcServerCalls.unimplementedUnary(METHOD_DATA_SOURCE_UPSERT)
    }

    override suspend fun dataSourceDelete(context: RpcInvocationContext, request: DataSourceDeleteParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_DATA_SOURCE_DELETE)
    }

    /**
     * This list is DatabaseService's List, bound to METHOD_LIST in bindService; its default passes
     * that descriptor on.
     */
    override suspend fun list(context: RpcInvocationContext, request: DatabaseListParams): DatabaseListResult {
      return RpcServerCalls.unimplementedUnary(METHOD_LIST)
    }

    override suspend fun schema(context: RpcInvocationContext, request: DatabaseSchemaParams): DatabaseSchemaResult {
      return RpcServerCalls.unimplementedUnary(METHOD_SCHEMA)
    }

    override suspend fun tablePage(context: RpcInvocationContext, request: DatabaseTablePageParams): DatabaseTablePageResult {
      return RpcServerCalls.unimplementedUnary(METHOD_TABLE_PAGE)
    }

    override suspend fun insert(context: RpcInvocationContext, request: DatabaseInsertParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_INSERT)
    }

    override suspend fun update(context: RpcInvocationContext, request: DatabaseUpdateParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_UPDATE)
    }

    override suspend fun delete(context: RpcInvocationContext, request: DatabaseDeleteParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_DELETE)
    }

    /**
     * The descriptor passed here must be the one registered for this handler in bindService, so a
     * copied default needs its constant changed along with it.
     */
    override suspend fun expertQuery(context: RpcInvocationContext, request: DatabaseExpertQueryParams): DatabaseExpertQueryResult {
      return RpcServerCalls.unimplementedUnary(METHOD_EXPERT_QUERY)
    }
  }
}
