/*
 * Declares jOOQ key metadata for the schema's tables: seven single-column primary keys, each on a
 * table's ID column, and one foreign key linking AUTOMATION_RUN.AUTOMATION_ID to
 * AUTOMATION_DEFINITION.ID. Table classes return these keys from getPrimaryKey; for example,
 * OauthHistoryEvent returns CONSTRAINT_A. The foreign key reuses CONSTRAINT_C1 as its referenced
 * key, and Kotlin initializes top-level vals in declaration order within a file, so the unique
 * keys must stay above the foreign key. The foreign key is enforced, with CASCADE on delete and
 * NO_ACTION on update, so deleting a definition row also removes its run rows.
 */
package com.fendarel.agent.shared.store.db.jooq.keys

import com.fendarel.agent.shared.store.db.jooq.tables.AutomationDefinition
import com.fendarel.agent.shared.store.db.jooq.tables.AutomationRun
import com.fendarel.agent.shared.store.db.jooq.tables.DataSource
import com.fendarel.agent.shared.store.db.jooq.tables.OauthHistoryEvent
import com.fendarel.agent.shared.store.db.jooq.tables.PluginCatalogLink
import com.fendarel.agent.shared.store.db.jooq.tables.UpdaterHistory
import com.fendarel.agent.shared.store.db.jooq.tables.VerificationHistoryEvent
import com.fendarel.agent.shared.store.db.jooq.tables.records.AutomationDefinitionRecord
import com.fendarel.agent.shared.store.db.jooq.tables.records.AutomationRunRecord
import com.fendarel.agent.shared.store.db.jooq.tables.records.DataSourceRecord
import com.fendarel.agent.shared.store.db.jooq.tables.records.OauthHistoryEventRecord
import com.fendarel.agent.shared.store.db.jooq.tables.records.PluginCatalogLinkRecord
import com.fendarel.agent.shared.store.db.jooq.tables.records.UpdaterHistoryRecord
import com.fendarel.agent.shared.store.db.jooq.tables.records.VerificationHistoryEventRecord
import org.jooq.ForeignKey
import org.jooq.TableField
import org.jooq.UniqueKey
import org.jooq.impl.DSL
import org.jooq.impl.Internal
import org.jooq.impl.QOM

// -------------------------------------------------------------------------------------------------------------------
// UNIQUE and PRIMARY KEY definitions
// -------------------------------------------------------------------------------------------------------------------
val CONSTRAINT_C1: UniqueKey<AutomationDefinitionRecord> = Internal.createUniqueKey(AutomationDefinition.AUTOMATION_DEFINITION, DSL.name("CONSTRAINT_C1"), arrayOf<TableField<AutomationDefinitionRecord, *>>(AutomationDefinition.AUTOMATION_DEFINITION.ID), true)
/**
 * The trailing true marks each of these keys as enforced. AUTOMATION_RUN has its own primary key
 * here, which is separate from its AUTOMATION_ID column that references definitions through
 * CONSTRAINT_D9.
 */
val CONSTRAINT_D: UniqueKey<AutomationRunRecord> = Internal.createUniqueKey(AutomationRun.AUTOMATION_RUN, DSL.name("CONSTRAINT_D"), arrayOf<TableField<AutomationRunRecord, *>>(AutomationRun.AUTOMATION_RUN.ID), true)
/**
 * Like every key in this block, this key covers only the table's ID column, so uniqueness is
 * checked on that single value.
 */
val CONSTRAINT_C: UniqueKey<DataSourceRecord> = Internal.createUniqueKey(DataSource.DATA_SOURCE, DSL.name("CONSTRAINT_C"), arrayOf<TableField<DataSourceRecord, *>>(DataSource.DATA_SOURCE.ID), true)
/**
 * OauthHistoryEvent.getPrimaryKey returns this key, and its ID column is a non-null VARCHAR(36),
 * so the key value is a string of at most 36 characters.
 */
val CONSTRAINT_A: UniqueKey<OauthHistoryEventRecord> = Internal.createUniqueKey(OauthHistoryEvent.OAUTH_HISTORY_EVENT, DSL.name("CONSTRAINT_A"), arrayOf<TableField<OauthHistoryEventRecord, *>>(OauthHistoryEvent.OAUTH_HISTORY_EVENT.ID), true)
/**
 * Declared with the same single-column, enforced shape as the keys above.
 */
val CONSTRAINT_3: UniqueKey<PluginCatalogLinkRecord> = Internal.createUniqueKey(PluginCatalogLink.PLUGIN_CATALOG_LINK, DSL.name("CONSTRAINT_3"), arrayOf<TableField<PluginCatalogLinkRecord, *>>(PluginCatalogLink.PLUGIN_CATALOG_LINK.ID), true)
/**
 * No foreign key in this file references this key.
 */
val CONSTRAINT_D96: UniqueKey<UpdaterHistoryRecord> = Internal.createUniqueKey(UpdaterHistory.UPDATER_HISTORY, DSL.name("CONSTRAINT_D96"), arrayOf<TableField<UpdaterHistoryRecord, *>>(UpdaterHistory.UPDATER_HISTORY.ID), true)
/**
 * Only CONSTRAINT_C1 is referenced by a foreign key here; CONSTRAINT_D96 and this key are
 * referenced by none.
 */
val CONSTRAINT_6: UniqueKey<VerificationHistoryEventRecord> = Internal.createUniqueKey(VerificationHistoryEvent.VERIFICATION_HISTORY_EVENT, DSL.name("CONSTRAINT_6"), arrayOf<TableField<VerificationHistoryEventRecord, *>>(VerificationHistoryEvent.VERIFICATION_HISTORY_EVENT.ID), true)

// -------------------------------------------------------------------------------------------------------------------
// FOREIGN KEY definitions
// -------------------------------------------------------------------------------------------------------------------
val CONSTRAINT_D9: ForeignKey<AutomationRunRecord, AutomationDefinitionRecord> = Internal.createForeignKey(AutomationRun.AUTOMATION_RUN, DSL.name("CONSTRAINT_D9"), arrayOf<TableField<AutomationRunRecord, *>>(AutomationRun.AUTOMATION_RUN.AUTOMATION_ID), com.fendarel.agent.shared.store.db.jooq.keys.CONSTRAINT_C1, arrayOf<TableField<AutomationDefinitionRecord, *>>(AutomationDefinition.AUTOMATION_DEFINITION.ID), true, QOM.ForeignKeyRule.CASCADE, QOM.ForeignKeyRule.NO_ACTION)
