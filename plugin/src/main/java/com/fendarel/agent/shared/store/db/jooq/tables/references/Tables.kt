package com.fendarel.agent.shared.store.db.jooq.tables.references

import com.fendarel.agent.shared.store.db.jooq.tables.AutomationDefinition
import com.fendarel.agent.shared.store.db.jooq.tables.AutomationRun
import com.fendarel.agent.shared.store.db.jooq.tables.DataSource
import com.fendarel.agent.shared.store.db.jooq.tables.OauthHistoryEvent
import com.fendarel.agent.shared.store.db.jooq.tables.PluginCatalogLink
import com.fendarel.agent.shared.store.db.jooq.tables.UpdaterHistory
import com.fendarel.agent.shared.store.db.jooq.tables.VerificationHistoryEvent

/**
 * The table <code>AutomationDefinition</code>.
 */
val AUTOMATION_DEFINITION: AutomationDefinition = AutomationDefinition.AUTOMATION_DEFINITION

/**
 * The table <code>AutomationRun</code>.
 */
val AUTOMATION_RUN: AutomationRun = AutomationRun.AUTOMATION_RUN

/**
 * The table <code>DataSource</code>.
 */
val DATA_SOURCE: DataSource = DataSource.DATA_SOURCE

/**
 * The table <code>OauthHistoryEvent</code>.
 */
val OAUTH_HISTORY_EVENT: OauthHistoryEvent = OauthHistoryEvent.OAUTH_HISTORY_EVENT

/**
 * The table <code>PluginCatalogLink</code>.
 */
val PLUGIN_CATALOG_LINK: PluginCatalogLink = PluginCatalogLink.PLUGIN_CATALOG_LINK

/**
 * The table <code>UpdaterHistory</code>.
 */
val UPDATER_HISTORY: UpdaterHistory = UpdaterHistory.UPDATER_HISTORY

/**
 * The table <code>VerificationHistoryEvent</code>.
 */
val VERIFICATION_HISTORY_EVENT: VerificationHistoryEvent = VerificationHistoryEvent.VERIFICATION_HISTORY_EVENT
