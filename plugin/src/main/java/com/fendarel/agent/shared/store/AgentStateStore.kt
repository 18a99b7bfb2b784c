package com.fendarel.agent.shared.store

import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.store.db.jooq.tables.records.AutomationDefinitionRecord
import com.fendarel.agent.shared.store.db.jooq.tables.records.AutomationRunRecord
import com.fendarel.agent.shared.store.db.jooq.tables.records.DataSourceRecord
import com.fendarel.agent.shared.store.db.jooq.tables.records.PluginCatalogLinkRecord
import com.fendarel.agent.shared.store.db.jooq.tables.references.AUTOMATION_DEFINITION
import com.fendarel.agent.shared.store.db.jooq.tables.references.AUTOMATION_RUN
import com.fendarel.agent.shared.store.db.jooq.tables.references.DATA_SOURCE
import com.fendarel.agent.shared.store.db.jooq.tables.references.OAUTH_HISTORY_EVENT
import com.fendarel.agent.shared.store.db.jooq.tables.references.PLUGIN_CATALOG_LINK
import com.fendarel.agent.shared.store.db.jooq.tables.references.UPDATER_HISTORY
import com.fendarel.agent.shared.store.db.jooq.tables.references.VERIFICATION_HISTORY_EVENT
import com.fendarel.agent.shared.util.JdbcConnections
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.sql.Connection
import java.sql.SQLException
import org.flywaydb.core.Flyway
import org.jooq.Condition
import org.jooq.DSLContext
import org.jooq.SQLDialect
import org.jooq.exception.DataAccessException
import org.jooq.impl.DSL

class AgentStateStore private constructor(
  val dbPath: Path?,
  val connection: Connection,
) : AutoCloseable {
  /**
   * Read model of one plugin catalog link row; id and both timestamps are set by
   * upsertPluginCatalogLink, never taken from the caller.
   */
  @JvmRecord
  data class StoredPluginCatalogLink(
    val id: String?,
    val pluginId: String?,
    val provider: String?,
    val providerProjectId: String?,
    val projectTitle: String?,
    val projectSummary: String?,
    val projectAuthor: String?,
    val iconUrl: String?,
    val websiteUrl: String?,
    val createdAt: Long,
    val updatedAt: Long,
  )

  /**
   * Caller input for upsertPluginCatalogLink; pluginId is the lookup key, so two drafts with the
   * same pluginId update the same row.
   */
  @JvmRecord
  data class StoredPluginCatalogLinkDraft(
    val pluginId: String?,
    val provider: String?,
    val providerProjectId: String?,
    val projectTitle: String?,
    val projectSummary: String?,
    val projectAuthor: String?,
    val iconUrl: String?,
    val websiteUrl: String?,
  )

  /**
   * Full automation row as read back, including the lastScheduledAt, lastAttemptedAt and
   * lastSucceededAt markers, which in this class are written only by the recordAutomation methods.
   */
  @JvmRecord
  data class StoredAutomationDefinition(
    val id: String?,
    val name: String?,
    val description: String?,
    val enabled: Boolean,
    val scheduleCronExpression: String?,
    val scheduleTimezone: String?,
    val actionType: String?,
    val shellCommand: String?,
    val shellCwd: String?,
    val shellName: String?,
    val shellRaw: Boolean,
    val webRequestMethod: String?,
    val webRequestUrl: String?,
    val webRequestHeaders: String?,
    val webRequestBody: String?,
    val webRequestTimeoutSeconds: Int?,
    val gameCommand: String?,
    val retryStrategy: String?,
    val retryMaxRetries: Int,
    val retryDelaySeconds: Int,
    val retryMaxDelaySeconds: Int?,
    val catchUpMode: String?,
    val catchUpMaxStartupRuns: Int,
    val lastScheduledAt: Long?,
    val lastAttemptedAt: Long?,
    val lastSucceededAt: Long?,
    val createdAt: Long,
    val updatedAt: Long,
  )

  /**
   * Editable automation fields only; it has no id, timestamps or last-run markers, so create and
   * update cannot change those through it.
   */
  @JvmRecord
  data class StoredAutomationDraft(
    val name: String?,
    val description: String?,
    val enabled: Boolean,
    val scheduleCronExpression: String?,
    val scheduleTimezone: String?,
    val actionType: String?,
    val shellCommand: String?,
    val shellCwd: String?,
    val shellName: String?,
    val shellRaw: Boolean,
    val webRequestMethod: String?,
    val webRequestUrl: String?,
    val webRequestHeaders: String?,
    val webRequestBody: String?,
    val webRequestTimeoutSeconds: Int?,
    val gameCommand: String?,
    val retryStrategy: String?,
    val retryMaxRetries: Int,
    val retryDelaySeconds: Int,
    val retryMaxDelaySeconds: Int?,
    val catchUpMode: String?,
    val catchUpMaxStartupRuns: Int,
  )

  /**
   * One automation run, passed whole, id included, to insertAutomationRun and updateAutomationRun.
   */
  @JvmRecord
  data class StoredAutomationRun(
    val id: String?,
    val automationId: String?,
    val scheduledFor: Long,
    val startedAt: Long?,
    val finishedAt: Long?,
    val status: String?,
    val attemptNumber: Int,
    val runReason: String?,
    val failureReason: String?,
    val requestPayloadJson: String?,
    val resultSummaryJson: String?,
    val createdAt: Long,
  )

  /**
   * History entry that this class only inserts and lists, newest startedAt first.
   */
  @JvmRecord
  data class StoredUpdaterHistoryEntry(
    val id: String?,
    val version: String?,
    val terminalState: String?,
    val startedAt: Long,
    val endedAt: Long,
    val bytesTotal: Long?,
    val error: String?,
    val sourceUrl: String?,
    val sha256: String?,
  )

  /**
   * configJsonEncrypted is stored and returned exactly as given; this class never decrypts or
   * inspects it.
   */
  @JvmRecord
  data class StoredDataSource(
    val id: String?,
    val label: String?,
    val type: String?,
    val configJsonEncrypted: String?,
    val capabilitiesJson: String?,
    val healthy: Boolean,
    val statusMessage: String?,
    val createdAt: Long,
    val updatedAt: Long,
  )

  /**
   * Shared shape for two event tables: domain tells which one a listed event came from, and fields
   * that table lacks come back null, or "unknown" for oauthClientId.
   */
  @JvmRecord
  data class StoredOperationalEvent(
    val id: String?,
    val domain: String?,
    val eventType: String?,
    val status: String?,
    val pluginId: String?,
    val correlationId: String?,
    val challengeId: String?,
    val oauthClientId: String,
    val decisionCode: String?,
    val decisionMessage: String?,
    val hcaptchaPassed: Boolean?,
    val mobile: Boolean?,
    val proxy: Boolean?,
    val hosting: Boolean?,
    val latencyMs: Long?,
    val createdAt: Long,
  )

  val dsl: DSLContext = DSL.using(connection, SQLDialect.SQLITE)

  fun dbPath(): Path? = dbPath

  fun connection(): Connection = connection

  /**
   * Returns every definition sorted by name, with createdAt breaking ties between equal names; an
   * empty table gives an empty list.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun listAutomations(): List<StoredAutomationDefinition> =
    try {
      dsl.selectFrom(AUTOMATION_DEFINITION)
        .orderBy(AUTOMATION_DEFINITION.NAME.asc(), AUTOMATION_DEFINITION.CREATED_AT.asc())
        .fetch { record -> record.toStoredAutomationDefinition() }
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }

  /**
   * Inserts a new definition with a fresh random id and createdAt equal to updatedAt, both from
   * one clock read; store() on a record from newRecord issues an INSERT, and the result is read
   * back from that same record.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun createAutomation(draft: StoredAutomationDraft): StoredAutomationDefinition {
    val now = System.currentTimeMillis()
    val record = dsl.newRecord(AUTOMATION_DEFINITION)
    record.id = ProtocolUuid.randomString()
    record.createdAt = now
    record.updatedAt = now
    // The draft carries no timestamps, so applying it afterwards cannot overwrite them; nulls in
    // required text fields become empty strings there.
    record.applyAutomationDraft(draft)
    return try {
      record.store()
      record.toStoredAutomationDefinition()
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * The id is normalized before the lookup, so the error message shows the normalized form; a
   * missing row throws SQLException directly, outside asSqlException, so nothing is logged.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun getAutomation(automationId: String): StoredAutomationDefinition {
    val normalizedAutomationId = normalizeAutomationId(automationId)
    try {
      return dsl.selectFrom(AUTOMATION_DEFINITION)
        .where(AUTOMATION_DEFINITION.ID.eq(normalizedAutomationId))
        .fetchOne()
        ?.toStoredAutomationDefinition()
        ?: throw SQLException("Unknown automation: $normalizedAutomationId")
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Loads the row, changes updatedAt and the draft fields, then stores it, which for a fetched
   * record issues an UPDATE; id, createdAt and the last-run markers keep their stored values.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun updateAutomation(
    automationId: String,
    draft: StoredAutomationDraft,
  ): StoredAutomationDefinition {
    val normalizedAutomationId = normalizeAutomationId(automationId)
    return try {
      val definition =
        dsl.selectFrom(AUTOMATION_DEFINITION)
          .where(AUTOMATION_DEFINITION.ID.eq(normalizedAutomationId))
          .fetchOne()
          ?: throw SQLException("Unknown automation: $normalizedAutomationId")
      definition.updatedAt = System.currentTimeMillis()
      definition.applyAutomationDraft(draft)
      definition.store()
      definition.toStoredAutomationDefinition()
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Deleting an id that has no row is not an error; the affected row count is discarded.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun deleteAutomation(automationId: String) {
    val normalizedAutomationId = normalizeAutomationId(automationId)
    try {
      dsl.deleteFrom(AUTOMATION_DEFINITION)
        .where(AUTOMATION_DEFINITION.ID.eq(normalizedAutomationId))
        .execute()
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Returns the newest runs first, by scheduledFor and then createdAt. The limit is clamped to
   * 1..100, so 0 gives one row and 500 gives 100. A null or blank automationId leaves only the
   * always-true condition, listing runs of all automations.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun listAutomationRuns(
    automationId: String?,
    limit: Int,
  ): List<StoredAutomationRun> {
    val safeLimit = limit.coerceIn(1, 100)
    val normalizedAutomationId = normalizeOptionalAutomationId(automationId)
    return try {
      var condition: Condition = DSL.trueCondition()
      if (normalizedAutomationId != null) {
        condition = condition.and(AUTOMATION_RUN.AUTOMATION_ID.eq(normalizedAutomationId))
      }
      dsl.selectFrom(AUTOMATION_RUN)
        .where(condition)
        .orderBy(AUTOMATION_RUN.SCHEDULED_FOR.desc(), AUTOMATION_RUN.CREATED_AT.desc())
        .limit(safeLimit)
        .fetch { record -> record.toStoredAutomationRun() }
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Writes the run exactly as given: unlike updateAutomationRun, it neither normalizes
   * automationId nor defaults a null status or runReason.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun insertAutomationRun(run: StoredAutomationRun) {
    try {
      dsl.insertInto(AUTOMATION_RUN)
        .set(AUTOMATION_RUN.ID, run.id)
        .set(AUTOMATION_RUN.AUTOMATION_ID, run.automationId)
        .set(AUTOMATION_RUN.SCHEDULED_FOR, run.scheduledFor)
        .set(AUTOMATION_RUN.STARTED_AT, run.startedAt)
        .set(AUTOMATION_RUN.FINISHED_AT, run.finishedAt)
        .set(AUTOMATION_RUN.STATUS, run.status)
        .set(AUTOMATION_RUN.ATTEMPT_NUMBER, run.attemptNumber)
        .set(AUTOMATION_RUN.RUN_REASON, run.runReason)
        .set(AUTOMATION_RUN.FAILURE_REASON, run.failureReason)
        .set(AUTOMATION_RUN.REQUEST_PAYLOAD_JSON, run.requestPayloadJson)
        .set(AUTOMATION_RUN.RESULT_SUMMARY_JSON, run.resultSummaryJson)
        .set(AUTOMATION_RUN.CREATED_AT, run.createdAt)
        .execute()
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Finds the run by its raw id and overwrites every column, createdAt included, from the given
   * object. A null status becomes "unknown", a null runReason becomes "manual", and automationId
   * is normalized. A missing run throws SQLException without the warning log.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun updateAutomationRun(run: StoredAutomationRun) {
    try {
      dsl.selectFrom(AUTOMATION_RUN)
        .where(AUTOMATION_RUN.ID.eq(run.id))
        .fetchOne()
        ?.apply {
          automationId = normalizeAutomationId(run.automationId)
          scheduledFor = run.scheduledFor
          startedAt = run.startedAt
          finishedAt = run.finishedAt
          status = run.status ?: "unknown"
          attemptNumber = run.attemptNumber
          runReason = run.runReason ?: "manual"
          failureReason = run.failureReason
          requestPayloadJson = run.requestPayloadJson
          resultSummaryJson = run.resultSummaryJson
          createdAt = run.createdAt
          store()
        }
        ?: throw SQLException("Unknown automation run: ${run.id}")
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Sets only lastScheduledAt and moves updatedAt to the current time; the id is used as given,
   * and an id matching no row changes nothing and raises nothing.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun recordAutomationScheduled(
    automationId: String?,
    scheduledAt: Long,
  ) {
    try {
      dsl.update(AUTOMATION_DEFINITION)
        .set(AUTOMATION_DEFINITION.LAST_SCHEDULED_AT, scheduledAt)
        .set(AUTOMATION_DEFINITION.UPDATED_AT, System.currentTimeMillis())
        .where(AUTOMATION_DEFINITION.ID.eq(automationId))
        .execute()
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Same pattern as recordAutomationScheduled, but for lastAttemptedAt.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun recordAutomationAttempted(
    automationId: String?,
    attemptedAt: Long,
  ) {
    try {
      dsl.update(AUTOMATION_DEFINITION)
        .set(AUTOMATION_DEFINITION.LAST_ATTEMPTED_AT, attemptedAt)
        .set(AUTOMATION_DEFINITION.UPDATED_AT, System.currentTimeMillis())
        .where(AUTOMATION_DEFINITION.ID.eq(automationId))
        .execute()
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Same pattern for lastSucceededAt; the three markers are independent, so recording a success
   * does not touch lastAttemptedAt.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun recordAutomationSucceeded(
    automationId: String?,
    succeededAt: Long,
  ) {
    try {
      dsl.update(AUTOMATION_DEFINITION)
        .set(AUTOMATION_DEFINITION.LAST_SUCCEEDED_AT, succeededAt)
        .set(AUTOMATION_DEFINITION.UPDATED_AT, System.currentTimeMillis())
        .where(AUTOMATION_DEFINITION.ID.eq(automationId))
        .execute()
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Sorted by label alone; rows with equal labels come back in whatever order the database returns
   * them.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun listDataSources(): List<StoredDataSource> =
    try {
      dsl.selectFrom(DATA_SOURCE)
        .orderBy(DATA_SOURCE.LABEL.asc())
        .fetch { record -> toStoredDataSource(record) }
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }

  /**
   * A missing source throws SQLException naming the normalized id, without the warning log.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun getDataSource(sourceId: String?): StoredDataSource {
    val normalizedSourceId = normalizeDataSourceId(sourceId)
    return try {
      dsl.selectFrom(DATA_SOURCE)
        .where(DATA_SOURCE.ID.eq(normalizedSourceId))
        .fetchOne()
        ?.let { toStoredDataSource(it) }
        ?: throw SQLException("Unknown database source: $normalizedSourceId")
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Inserts or updates by normalized id in one statement. On conflict createdAt also keeps its
   * stored value, and updatedAt comes from the argument rather than the clock, so callers supply
   * both timestamps.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun upsertDataSource(dataSource: StoredDataSource) {
    val normalizedSourceId = normalizeDataSourceId(dataSource.id)
    try {
      // On conflict the health flag and status message of the existing row are kept.
      dsl.insertInto(DATA_SOURCE)
        .set(DATA_SOURCE.ID, normalizedSourceId)
        .set(DATA_SOURCE.LABEL, dataSource.label)
        .set(DATA_SOURCE.TYPE, dataSource.type)
        .set(DATA_SOURCE.CONFIG_JSON_ENCRYPTED, dataSource.configJsonEncrypted)
        .set(DATA_SOURCE.CAPABILITIES_JSON, dataSource.capabilitiesJson)
        .set(DATA_SOURCE.HEALTHY, dataSource.healthy)
        .set(DATA_SOURCE.STATUS_MESSAGE, dataSource.statusMessage)
        .set(DATA_SOURCE.CREATED_AT, dataSource.createdAt)
        .set(DATA_SOURCE.UPDATED_AT, dataSource.updatedAt)
        .onConflict(DATA_SOURCE.ID)
        .doUpdate()
        .set(DATA_SOURCE.LABEL, dataSource.label)
        .set(DATA_SOURCE.TYPE, dataSource.type)
        .set(DATA_SOURCE.CONFIG_JSON_ENCRYPTED, dataSource.configJsonEncrypted)
        .set(DATA_SOURCE.CAPABILITIES_JSON, dataSource.capabilitiesJson)
        .set(DATA_SOURCE.UPDATED_AT, dataSource.updatedAt)
        .execute()
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Deleting an id that has no row is not an error.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun deleteDataSource(sourceId: String?) {
    val normalizedSourceId = normalizeDataSourceId(sourceId)
    try {
      dsl.deleteFrom(DATA_SOURCE)
        .where(DATA_SOURCE.ID.eq(normalizedSourceId))
        .execute()
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Sorted by pluginId, then by createdAt.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun listPluginCatalogLinks(): List<StoredPluginCatalogLink> =
    try {
      dsl.selectFrom(PLUGIN_CATALOG_LINK)
        .orderBy(PLUGIN_CATALOG_LINK.PLUGIN_ID.asc(), PLUGIN_CATALOG_LINK.CREATED_AT.asc())
        .fetch { record -> toStoredPluginCatalogLink(record) }
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }

  /**
   * Looks up by pluginId, not by link id, with null treated as the empty string to match what
   * applyPluginCatalogLinkDraft stores. A found row keeps its id and createdAt; otherwise a new
   * record gets a random id and createdAt = now. Either way updatedAt = now and the draft
   * overwrites the rest, so two calls with pluginId "x" leave one row whose id never changes.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun upsertPluginCatalogLink(draft: StoredPluginCatalogLinkDraft): StoredPluginCatalogLink {
    val now = System.currentTimeMillis()
    return try {
      val link =
        dsl.selectFrom(PLUGIN_CATALOG_LINK)
          .where(PLUGIN_CATALOG_LINK.PLUGIN_ID.eq(draft.pluginId ?: ""))
          .fetchOne()
          ?: dsl.newRecord(PLUGIN_CATALOG_LINK).apply {
            id = ProtocolUuid.randomString()
            createdAt = now
          }
      link.updatedAt = now
      link.applyPluginCatalogLinkDraft(draft)
      link.store()
      toStoredPluginCatalogLink(link)
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Deletes by link id, while the upsert keys on pluginId.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun deletePluginCatalogLink(linkId: String?) {
    val normalizedLinkId = normalizePluginCatalogLinkId(linkId)
    try {
      dsl.deleteFrom(PLUGIN_CATALOG_LINK)
        .where(PLUGIN_CATALOG_LINK.ID.eq(normalizedLinkId))
        .execute()
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Inserts the entry exactly as given, with the caller's id; nothing is defaulted or normalized.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun appendUpdaterHistory(entry: StoredUpdaterHistoryEntry) {
    try {
      dsl.insertInto(UPDATER_HISTORY)
        .set(UPDATER_HISTORY.ID, entry.id)
        .set(UPDATER_HISTORY.VERSION, entry.version)
        .set(UPDATER_HISTORY.TERMINAL_STATE, entry.terminalState)
        .set(UPDATER_HISTORY.STARTED_AT, entry.startedAt)
        .set(UPDATER_HISTORY.ENDED_AT, entry.endedAt)
        .set(UPDATER_HISTORY.BYTES_TOTAL, entry.bytesTotal)
        .set(UPDATER_HISTORY.ERROR, entry.error)
        .set(UPDATER_HISTORY.SOURCE_URL, entry.sourceUrl)
        .set(UPDATER_HISTORY.SHA256, entry.sha256)
        .execute()
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Newest first by startedAt, with the limit clamped to 1..200, so -5 gives one row.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun listUpdaterHistory(limit: Int): List<StoredUpdaterHistoryEntry> {
    val safeLimit = limit.coerceIn(1, 200)
    return try {
      dsl.selectFrom(UPDATER_HISTORY)
        .orderBy(UPDATER_HISTORY.STARTED_AT.desc())
        .limit(safeLimit)
        .fetch {
          StoredUpdaterHistoryEntry(
            id = it.id,
            version = it.version,
            terminalState = it.terminalState,
            startedAt = it.startedAt,
            endedAt = it.endedAt,
            bytesTotal = it.bytesTotal,
            error = it.error,
            sourceUrl = it.sourceUrl,
            sha256 = it.sha256,
          )
        }
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Stores only id, eventType, status, oauthClientId, latencyMs and createdAt; every other field
   * of the event, domain included, is dropped.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun appendOAuthHistoryEvent(entry: StoredOperationalEvent) {
    try {
      dsl.insertInto(OAUTH_HISTORY_EVENT)
        .set(OAUTH_HISTORY_EVENT.ID, entry.id)
        .set(OAUTH_HISTORY_EVENT.EVENT_TYPE, entry.eventType)
        .set(OAUTH_HISTORY_EVENT.STATUS, entry.status)
        .set(OAUTH_HISTORY_EVENT.OAUTH_CLIENT_ID, entry.oauthClientId)
        .set(OAUTH_HISTORY_EVENT.LATENCY_MS, entry.latencyMs)
        .set(OAUTH_HISTORY_EVENT.CREATED_AT, entry.createdAt)
        .execute()
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Stores the verification fields but not domain or oauthClientId; listVerificationHistoryEvents
   * fills those back with constants.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun appendVerificationHistoryEvent(entry: StoredOperationalEvent) {
    try {
      // Flags are stored as 0/1 integers; null stays null.
      dsl.insertInto(VERIFICATION_HISTORY_EVENT)
        .set(VERIFICATION_HISTORY_EVENT.ID, entry.id)
        .set(VERIFICATION_HISTORY_EVENT.EVENT_TYPE, entry.eventType)
        .set(VERIFICATION_HISTORY_EVENT.STATUS, entry.status)
        .set(VERIFICATION_HISTORY_EVENT.PLUGIN_ID, entry.pluginId)
        .set(VERIFICATION_HISTORY_EVENT.CORRELATION_ID, entry.correlationId)
        .set(VERIFICATION_HISTORY_EVENT.CHALLENGE_ID, entry.challengeId)
        .set(VERIFICATION_HISTORY_EVENT.DECISION_CODE, entry.decisionCode)
        .set(VERIFICATION_HISTORY_EVENT.DECISION_MESSAGE, entry.decisionMessage)
        .set(VERIFICATION_HISTORY_EVENT.HCAPTCHA_PASSED, entry.hcaptchaPassed?.let { if (it) 1 else 0 })
        .set(VERIFICATION_HISTORY_EVENT.MOBILE_FLAG, entry.mobile?.let { if (it) 1 else 0 })
        .set(VERIFICATION_HISTORY_EVENT.PROXY_FLAG, entry.proxy?.let { if (it) 1 else 0 })
        .set(VERIFICATION_HISTORY_EVENT.HOSTING_FLAG, entry.hosting?.let { if (it) 1 else 0 })
        .set(VERIFICATION_HISTORY_EVENT.LATENCY_MS, entry.latencyMs)
        .set(VERIFICATION_HISTORY_EVENT.CREATED_AT, entry.createdAt)
        .execute()
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Rebuilds events from the six stored columns: domain is the constant "oauth", a null client id
   * reads back as "unknown", and the verification-only fields are null.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun listOAuthHistoryEvents(limit: Int): List<StoredOperationalEvent> {
    val safeLimit = limit.coerceIn(1, 200)
    return try {
      dsl.selectFrom(OAUTH_HISTORY_EVENT)
        .orderBy(OAUTH_HISTORY_EVENT.CREATED_AT.desc())
        .limit(safeLimit)
        .fetch {
          StoredOperationalEvent(
            id = it.id,
            domain = "oauth",
            eventType = it.eventType,
            status = it.status,
            pluginId = null,
            correlationId = null,
            challengeId = null,
            oauthClientId = it.oauthClientId ?: "unknown",
            decisionCode = null,
            decisionMessage = null,
            hcaptchaPassed = null,
            mobile = null,
            proxy = null,
            hosting = null,
            latencyMs = it.latencyMs,
            createdAt = it.createdAt,
          )
        }
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Turns stored integers back into booleans, any nonzero value meaning true: 1 and 2 both read as
   * true, 0 as false, and null stays null. oauthClientId is the constant "unknown" here because
   * this table has no such column.
   */
  @Synchronized
  @Throws(SQLException::class)
  fun listVerificationHistoryEvents(limit: Int): List<StoredOperationalEvent> {
    val safeLimit = limit.coerceIn(1, 200)
    return try {
      dsl.selectFrom(VERIFICATION_HISTORY_EVENT)
        .orderBy(VERIFICATION_HISTORY_EVENT.CREATED_AT.desc())
        .limit(safeLimit)
        .fetch {
          StoredOperationalEvent(
            id = it.id,
            domain = "verification",
            eventType = it.eventType,
            status = it.status,
            pluginId = it.pluginId,
            correlationId = it.correlationId,
            challengeId = it.challengeId,
            oauthClientId = "unknown",
            decisionCode = it.decisionCode,
            decisionMessage = it.decisionMessage,
            hcaptchaPassed = it.hcaptchaPassed?.let { v -> v != 0 },
            mobile = it.mobileFlag?.let { v -> v != 0 },
            proxy = it.proxyFlag?.let { v -> v != 0 },
            hosting = it.hostingFlag?.let { v -> v != 0 },
            latencyMs = it.latencyMs,
            createdAt = it.createdAt,
          )
        }
    } catch (ex: DataAccessException) {
      throw asSqlException(ex)
    }
  }

  /**
   * Required text columns receive "" for a null draft value, while summary, author and both URLs
   * keep null; id and timestamps are not touched.
   */
  private fun PluginCatalogLinkRecord.applyPluginCatalogLinkDraft(draft: StoredPluginCatalogLinkDraft) {
    pluginId = draft.pluginId ?: ""
    provider = draft.provider ?: ""
    providerProjectId = draft.providerProjectId ?: ""
    projectTitle = draft.projectTitle ?: ""
    projectSummary = draft.projectSummary
    projectAuthor = draft.projectAuthor
    iconUrl = draft.iconUrl
    websiteUrl = draft.websiteUrl
  }

  /**
   * Name, cron expression, timezone, action type, retry strategy and catch-up mode become "" when
   * null; every other field is copied as it is, nulls included. Id, timestamps and last-run
   * markers stay untouched.
   */
  private fun AutomationDefinitionRecord.applyAutomationDraft(draft: StoredAutomationDraft) {
    name = draft.name ?: ""
    description = draft.description
    enabled = draft.enabled
    scheduleCronExpression = draft.scheduleCronExpression ?: ""
    scheduleTimezone = draft.scheduleTimezone ?: ""
    actionType = draft.actionType ?: ""
    shellCommand = draft.shellCommand
    shellCwd = draft.shellCwd
    shellName = draft.shellName
    shellRaw = draft.shellRaw
    webRequestMethod = draft.webRequestMethod
    webRequestUrl = draft.webRequestUrl
    webRequestHeaders = draft.webRequestHeaders
    webRequestBody = draft.webRequestBody
    webRequestTimeoutSeconds = draft.webRequestTimeoutSeconds
    gameCommand = draft.gameCommand
    retryStrategy = draft.retryStrategy ?: ""
    retryMaxRetries = draft.retryMaxRetries
    retryDelaySeconds = draft.retryDelaySeconds
    retryMaxDelaySeconds = draft.retryMaxDelaySeconds
    catchUpMode = draft.catchUpMode ?: ""
    catchUpMaxStartupRuns = draft.catchUpMaxStartupRuns
  }

  /**
   * enabled and shellRaw read as false when the record holds null, through the == true comparison.
   */
  private fun AutomationDefinitionRecord.toStoredAutomationDefinition(): StoredAutomationDefinition =
    StoredAutomationDefinition(
      id = id,
      name = name,
      description = description,
      enabled = enabled == true,
      scheduleCronExpression = scheduleCronExpression,
      scheduleTimezone = scheduleTimezone,
      actionType = actionType,
      shellCommand = shellCommand,
      shellCwd = shellCwd,
      shellName = shellName,
      shellRaw = shellRaw == true,
      webRequestMethod = webRequestMethod,
      webRequestUrl = webRequestUrl,
      webRequestHeaders = webRequestHeaders,
      webRequestBody = webRequestBody,
      webRequestTimeoutSeconds = webRequestTimeoutSeconds,
      gameCommand = gameCommand,
      retryStrategy = retryStrategy,
      retryMaxRetries = retryMaxRetries,
      retryDelaySeconds = retryDelaySeconds,
      retryMaxDelaySeconds = retryMaxDelaySeconds,
      catchUpMode = catchUpMode,
      catchUpMaxStartupRuns = catchUpMaxStartupRuns,
      lastScheduledAt = lastScheduledAt,
      lastAttemptedAt = lastAttemptedAt,
      lastSucceededAt = lastSucceededAt,
      createdAt = createdAt,
      updatedAt = updatedAt,
    )

  /**
   * Maps column for column with no defaults, so nulls written by insertAutomationRun come back as
   * null.
   */
  private fun AutomationRunRecord.toStoredAutomationRun(): StoredAutomationRun =
    StoredAutomationRun(
      id = id,
      automationId = automationId,
      scheduledFor = scheduledFor,
      startedAt = startedAt,
      finishedAt = finishedAt,
      status = status,
      attemptNumber = attemptNumber,
      runReason = runReason,
      failureReason = failureReason,
      requestPayloadJson = requestPayloadJson,
      resultSummaryJson = resultSummaryJson,
      createdAt = createdAt,
    )

  /**
   * Closes the shared connection; later calls on this store fail with an exception from the closed
   * connection.
   */
  @Throws(SQLException::class)
  override fun close() {
    connection.close()
  }

  companion object {
    val logger: KLogger = KotlinLogging.logger {}
    const val JOOQ_NO_TIPS_PROPERTY = "org.jooq.no-tips"
    const val JOOQ_NO_LOGO_PROPERTY = "org.jooq.no-logo"

    /**
     * Runs when the class is initialized, so the properties are set before this class creates any
     * DSLContext.
     */
    init {
      disableJooqTips()
    }

    /**
     * Sets both jOOQ system properties to "true"; being system properties, they apply to the whole
     * JVM, not just this store.
     */
    fun disableJooqTips() {
      System.setProperty(JOOQ_NO_TIPS_PROPERTY, "true")
      System.setProperty(JOOQ_NO_LOGO_PROPERTY, "true")
    }

    @Throws(IOException::class, SQLException::class)
    fun open(dbPath: Path): AgentStateStore {
      dbPath.parent?.let(Files::createDirectories)
      migrate(dbPath)
      val connection = JdbcConnections.open("jdbc:sqlite:$dbPath")
      applyPragmas(connection)
      return AgentStateStore(dbPath = dbPath, connection = connection)
    }

    /**
     * Delegates to ProtocolUuid.normalizeRequired with the label "automation id".
     */
    internal fun normalizeAutomationId(automationId: String?): String =
      ProtocolUuid.normalizeRequired(automationId, "automation id")

    /**
     * Null or blank means no id at all; any other text is normalized like a required id.
     */
    internal fun normalizeOptionalAutomationId(automationId: String?): String? =
      if (automationId.isNullOrBlank()) {
        null
      } else {
        normalizeAutomationId(automationId)
      }

    internal fun normalizePluginCatalogLinkId(linkId: String?): String =
      ProtocolUuid.normalizeRequired(linkId, "plugin link id")

    internal fun normalizeDataSourceId(sourceId: String?): String =
      ProtocolUuid.normalizeRequired(sourceId, "database source id")

    /**
     * healthy reads as false when the column is null.
     */
    internal fun toStoredDataSource(record: DataSourceRecord): StoredDataSource =
      StoredDataSource(
        id = record.id,
        label = record.label,
        type = record.type,
        configJsonEncrypted = record.configJsonEncrypted,
        capabilitiesJson = record.capabilitiesJson,
        healthy = record.healthy == true,
        statusMessage = record.statusMessage,
        createdAt = record.createdAt,
        updatedAt = record.updatedAt,
      )

    internal fun toStoredPluginCatalogLink(record: PluginCatalogLinkRecord): StoredPluginCatalogLink =
      StoredPluginCatalogLink(
        id = record.id,
        pluginId = record.pluginId,
        provider = record.provider,
        providerProjectId = record.providerProjectId,
        projectTitle = record.projectTitle,
        projectSummary = record.projectSummary,
        projectAuthor = record.projectAuthor,
        iconUrl = record.iconUrl,
        websiteUrl = record.websiteUrl,
        createdAt = record.createdAt,
        updatedAt = record.updatedAt,
      )

    /**
     * Applies the Flyway migrations under classpath:db/migration/state, using this class's class
     * loader to find them. Any runtime failure from Flyway is wrapped in a SQLException that names
     * the database path.
     */
    @Throws(SQLException::class)
    internal fun migrate(dbPath: Path?) {
      val jdbcUrl = "jdbc:sqlite:$dbPath"
      try {
        Flyway
          .configure(AgentStateStore::class.java.classLoader)
          .dataSource(JdbcConnections.dataSource(jdbcUrl))
          .locations("classpath:db/migration/state")
          .load()
          .migrate()
      } catch (ex: RuntimeException) {
        throw SQLException("Failed to migrate state database at $dbPath", ex)
      }
    }

    /** Its callers have just opened the connection, so a failed pragma closes it. */
    @Throws(SQLException::class)
    internal fun applyPragmas(connection: Connection) {
      // SQLite enforces foreign keys only on connections that turn the setting on, so it has to be
      // set on each new connection; busy_timeout makes a locked database wait up to 5000 ms
      // instead of failing at once.
      try {
        connection.createStatement().use { statement ->
          statement.execute("PRAGMA journal_mode=WAL")
          statement.execute("PRAGMA foreign_keys=ON")
          statement.execute("PRAGMA busy_timeout=5000")
        }
      } catch (e: SQLException) {
        connection.close()
        throw e
      }
    }

    /**
     * Prefers the driver's own SQLException when jOOQ wrapped one, so callers see its error code;
     * otherwise it wraps the jOOQ exception. Every conversion logs a warning, which is why only
     * DataAccessException failures appear in the log.
     */
    internal fun asSqlException(e: DataAccessException): SQLException {
      val sqlException = e.cause as? SQLException ?: SQLException(e.message, e)
      logger.warn(sqlException) { "State database operation failed" }
      return sqlException
    }
  }
}
