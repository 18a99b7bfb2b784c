/*
 * Describes an unnamed jOOQ schema inside DefaultCatalog.DEFAULT_CATALOG that groups seven tables.
 * Each property returns that table class's singleton on every access, and getTables lists the same
 * seven singletons in a fixed order. A table must be added in both places, or it will appear in
 * one view and not the other.
 */
package com.fendarel.agent.shared.store.db.jooq

import com.fendarel.agent.shared.store.db.jooq.tables.AutomationDefinition
import com.fendarel.agent.shared.store.db.jooq.tables.AutomationRun
import com.fendarel.agent.shared.store.db.jooq.tables.DataSource
import com.fendarel.agent.shared.store.db.jooq.tables.OauthHistoryEvent
import com.fendarel.agent.shared.store.db.jooq.tables.PluginCatalogLink
import com.fendarel.agent.shared.store.db.jooq.tables.UpdaterHistory
import com.fendarel.agent.shared.store.db.jooq.tables.VerificationHistoryEvent

import org.jooq.Catalog
import org.jooq.Table
import org.jooq.impl.DSL
import org.jooq.impl.SchemaImpl

@Suppress("UNCHECKED_CAST")
open class DefaultSchema : SchemaImpl(DSL.name(""), DefaultCatalog.DEFAULT_CATALOG, DSL.comment("")) {
    public companion object {
        /**
         * The reference instance of <code></code>
         */
        val DEFAULT_SCHEMA: DefaultSchema = DefaultSchema()
    }

    /**
     * This getter reads the table singleton on every call instead of storing it in a field of this
     * schema.
     */
    val AUTOMATION_DEFINITION: AutomationDefinition get() = AutomationDefinition.AUTOMATION_DEFINITION

    val AUTOMATION_RUN: AutomationRun get() = AutomationRun.AUTOMATION_RUN

    val DATA_SOURCE: DataSource get() = DataSource.DATA_SOURCE

    val OAUTH_HISTORY_EVENT: OauthHistoryEvent get() = OauthHistoryEvent.OAUTH_HISTORY_EVENT

    val PLUGIN_CATALOG_LINK: PluginCatalogLink get() = PluginCatalogLink.PLUGIN_CATALOG_LINK

    val UPDATER_HISTORY: UpdaterHistory get() = UpdaterHistory.UPDATER_HISTORY

    val VERIFICATION_HISTORY_EVENT: VerificationHistoryEvent get() = VerificationHistoryEvent.VERIFICATION_HISTORY_EVENT

    /**
     * Returns the same catalog given to the SchemaImpl constructor, so the override and the
     * superclass agree.
     */
    override fun getCatalog(): Catalog = DefaultCatalog.DEFAULT_CATALOG

    /**
     * A new list is built on each call. Its order matches the property declarations above.
     */
    override fun getTables(): List<Table<*>> = listOf(
        AutomationDefinition.AUTOMATION_DEFINITION,
        AutomationRun.AUTOMATION_RUN,
        DataSource.DATA_SOURCE,
        OauthHistoryEvent.OAUTH_HISTORY_EVENT,
        PluginCatalogLink.PLUGIN_CATALOG_LINK,
        UpdaterHistory.UPDATER_HISTORY,
        VerificationHistoryEvent.VERIFICATION_HISTORY_EVENT,
    )
}
