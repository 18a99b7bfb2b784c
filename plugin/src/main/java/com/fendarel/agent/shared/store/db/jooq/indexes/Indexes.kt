/*
 * Describes the indexes on the store's tables as jOOQ Index values. Each is built by
 * Internal.createIndex from a name, the owning table, its key columns in order and a uniqueness
 * flag. The values only describe the indexes to jOOQ, and nothing here creates them in a database.
 * Every index is non-unique except the plugin catalog link one.
 */
package com.fendarel.agent.shared.store.db.jooq.indexes

import com.fendarel.agent.shared.store.db.jooq.tables.AutomationDefinition.Companion.AUTOMATION_DEFINITION
import com.fendarel.agent.shared.store.db.jooq.tables.AutomationRun.Companion.AUTOMATION_RUN
import com.fendarel.agent.shared.store.db.jooq.tables.DataSource.Companion.DATA_SOURCE
import com.fendarel.agent.shared.store.db.jooq.tables.OauthHistoryEvent.Companion.OAUTH_HISTORY_EVENT
import com.fendarel.agent.shared.store.db.jooq.tables.PluginCatalogLink.Companion.PLUGIN_CATALOG_LINK
import com.fendarel.agent.shared.store.db.jooq.tables.UpdaterHistory.Companion.UPDATER_HISTORY
import com.fendarel.agent.shared.store.db.jooq.tables.VerificationHistoryEvent.Companion.VERIFICATION_HISTORY_EVENT
import org.jooq.Index
import org.jooq.impl.DSL
import org.jooq.impl.Internal

/**
 * Column order matters. A filter on NAME can use this index, and rows for one name come out in
 * CREATED_AT order, but a filter on CREATED_AT alone does not hit the leading column.
 */
public val AUTOMATION_DEFINITION_NAME_IDX: Index = Internal.createIndex(
    DSL.name("AUTOMATION_DEFINITION_NAME_IDX"),
    AUTOMATION_DEFINITION,
    arrayOf(AUTOMATION_DEFINITION.NAME, AUTOMATION_DEFINITION.CREATED_AT),
    false,
)

/**
 * Serves run lookups by AUTOMATION_ID, narrowed or sorted by SCHEDULED_FOR and then CREATED_AT; a
 * query that skips AUTOMATION_ID cannot use it.
 */
public val AUTOMATION_RUN_AUTOMATION_ID_IDX: Index = Internal.createIndex(
    DSL.name("AUTOMATION_RUN_AUTOMATION_ID_IDX"),
    AUTOMATION_RUN,
    arrayOf(
        AUTOMATION_RUN.AUTOMATION_ID,
        AUTOMATION_RUN.SCHEDULED_FOR,
        AUTOMATION_RUN.CREATED_AT,
    ),
    false,
)

/**
 * Kept apart from the composite run index because CREATED_AT is last in that key, so time-only
 * queries need their own index.
 */
public val AUTOMATION_RUN_CREATED_AT_IDX: Index = Internal.createIndex(
    DSL.name("AUTOMATION_RUN_CREATED_AT_IDX"),
    AUTOMATION_RUN,
    arrayOf(AUTOMATION_RUN.CREATED_AT),
    false,
)

public val DATA_SOURCE_TYPE_IDX: Index = Internal.createIndex(
    DSL.name("DATA_SOURCE_TYPE_IDX"),
    DATA_SOURCE,
    arrayOf(DATA_SOURCE.TYPE),
    false,
)

/**
 * One of four single-column indexes on the OAuth history table, one for each column it filters on.
 */
public val OAUTH_HISTORY_EVENT_CLIENT_IDX: Index = Internal.createIndex(
    DSL.name("OAUTH_HISTORY_EVENT_CLIENT_IDX"),
    OAUTH_HISTORY_EVENT,
    arrayOf(OAUTH_HISTORY_EVENT.OAUTH_CLIENT_ID),
    false,
)

public val OAUTH_HISTORY_EVENT_CREATED_AT_IDX: Index = Internal.createIndex(
    DSL.name("OAUTH_HISTORY_EVENT_CREATED_AT_IDX"),
    OAUTH_HISTORY_EVENT,
    arrayOf(OAUTH_HISTORY_EVENT.CREATED_AT),
    false,
)

public val OAUTH_HISTORY_EVENT_STATUS_IDX: Index = Internal.createIndex(
    DSL.name("OAUTH_HISTORY_EVENT_STATUS_IDX"),
    OAUTH_HISTORY_EVENT,
    arrayOf(OAUTH_HISTORY_EVENT.STATUS),
    false,
)

public val OAUTH_HISTORY_EVENT_TYPE_IDX: Index = Internal.createIndex(
    DSL.name("OAUTH_HISTORY_EVENT_TYPE_IDX"),
    OAUTH_HISTORY_EVENT,
    arrayOf(OAUTH_HISTORY_EVENT.EVENT_TYPE),
    false,
)

/**
 * The true flag makes this unique, so two links with the same non-null PLUGIN_ID violate it.
 */
public val PLUGIN_CATALOG_LINK_PLUGIN_ID_UIDX: Index = Internal.createIndex(
    DSL.name("PLUGIN_CATALOG_LINK_PLUGIN_ID_UIDX"),
    PLUGIN_CATALOG_LINK,
    arrayOf(PLUGIN_CATALOG_LINK.PLUGIN_ID),
    true,
)

public val UPDATER_HISTORY_STARTED_AT_IDX: Index = Internal.createIndex(
    DSL.name("UPDATER_HISTORY_STARTED_AT_IDX"),
    UPDATER_HISTORY,
    arrayOf(UPDATER_HISTORY.STARTED_AT),
    false,
)

/**
 * These four verification history indexes follow the OAuth ones, with one column each.
 */
public val VERIFICATION_HISTORY_EVENT_CREATED_AT_IDX: Index = Internal.createIndex(
    DSL.name("VERIFICATION_HISTORY_EVENT_CREATED_AT_IDX"),
    VERIFICATION_HISTORY_EVENT,
    arrayOf(VERIFICATION_HISTORY_EVENT.CREATED_AT),
    false,
)

public val VERIFICATION_HISTORY_EVENT_PLUGIN_IDX: Index = Internal.createIndex(
    DSL.name("VERIFICATION_HISTORY_EVENT_PLUGIN_IDX"),
    VERIFICATION_HISTORY_EVENT,
    arrayOf(VERIFICATION_HISTORY_EVENT.PLUGIN_ID),
    false,
)

public val VERIFICATION_HISTORY_EVENT_STATUS_IDX: Index = Internal.createIndex(
    DSL.name("VERIFICATION_HISTORY_EVENT_STATUS_IDX"),
    VERIFICATION_HISTORY_EVENT,
    arrayOf(VERIFICATION_HISTORY_EVENT.STATUS),
    false,
)

/**
 * The DSL.name string is the index name jOOQ uses in DDL, so changing it renames the index.
 */
public val VERIFICATION_HISTORY_EVENT_TYPE_IDX: Index = Internal.createIndex(
    DSL.name("VERIFICATION_HISTORY_EVENT_TYPE_IDX"),
    VERIFICATION_HISTORY_EVENT,
    arrayOf(VERIFICATION_HISTORY_EVENT.EVENT_TYPE),
    false,
)
