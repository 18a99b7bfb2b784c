package com.fendarel.agent.shared.store.db.jooq.tables

import com.fendarel.agent.shared.store.db.jooq.DefaultSchema
import com.fendarel.agent.shared.store.db.jooq.indexes.PLUGIN_CATALOG_LINK_PLUGIN_ID_UIDX
import com.fendarel.agent.shared.store.db.jooq.keys.CONSTRAINT_3
import com.fendarel.agent.shared.store.db.jooq.tables.records.PluginCatalogLinkRecord
import org.jooq.Condition
import org.jooq.Field
import org.jooq.ForeignKey
import org.jooq.Index
import org.jooq.InverseForeignKey
import org.jooq.Name
import org.jooq.PlainSQL
import org.jooq.QueryPart
import org.jooq.Record
import org.jooq.SQL
import org.jooq.Schema
import org.jooq.Table
import org.jooq.TableField
import org.jooq.TableLike
import org.jooq.TableOptions
import org.jooq.UniqueKey
import org.jooq.impl.DSL
import org.jooq.impl.Internal
import org.jooq.impl.SQLDataType
import org.jooq.impl.TableImpl

/**
 * Full constructor that every other constructor delegates to. Each instance is placed in
 * DefaultSchema.DEFAULT_SCHEMA with an empty table comment. A non-null aliased marks the instance
 * as an alias of that table.
 */
open class PluginCatalogLink(
    alias: Name,
    path: Table<out Record>?,
    childPath: ForeignKey<out Record, PluginCatalogLinkRecord>?,
    parentPath: InverseForeignKey<out Record, PluginCatalogLinkRecord>?,
    aliased: Table<PluginCatalogLinkRecord>?,
    parameters: Array<Field<*>?>?,
    where: Condition?,
) : TableImpl<PluginCatalogLinkRecord>(
    alias,
    DefaultSchema.DEFAULT_SCHEMA,
    path,
    childPath,
    parentPath,
    aliased,
    parameters,
    DSL.comment(""),
    TableOptions.table(),
    where,
) {
    /**
     * PLUGIN_CATALOG_LINK is the unaliased reference instance. Column fields belong to each
     * instance, so columns of an alias must be read from the alias object.
     */
    companion object {

        /**
         * The reference instance of <code>PLUGIN_CATALOG_LINK</code>
         */
        val PLUGIN_CATALOG_LINK: PluginCatalogLink = PluginCatalogLink()
    }

    /**
     * The class holding records for this type
     */
    override fun getRecordType(): Class<PluginCatalogLinkRecord> = PluginCatalogLinkRecord::class.java

    /**
     * The column <code>PLUGIN_CATALOG_LINK.ID</code>.
     */
    val ID: TableField<PluginCatalogLinkRecord, String?> = createField(DSL.name("ID"), SQLDataType.VARCHAR(36).nullable(false), this, "")

    /**
     * The column <code>PLUGIN_CATALOG_LINK.PLUGIN_ID</code>.
     */
    val PLUGIN_ID: TableField<PluginCatalogLinkRecord, String?> = createField(DSL.name("PLUGIN_ID"), SQLDataType.VARCHAR(120).nullable(false), this, "")

    /**
     * The column <code>PLUGIN_CATALOG_LINK.PROVIDER</code>.
     */
    val PROVIDER: TableField<PluginCatalogLinkRecord, String?> = createField(DSL.name("PROVIDER"), SQLDataType.VARCHAR(32).nullable(false), this, "")

    /**
     * The column <code>PLUGIN_CATALOG_LINK.PROVIDER_PROJECT_ID</code>.
     */
    val PROVIDER_PROJECT_ID: TableField<PluginCatalogLinkRecord, String?> = createField(DSL.name("PROVIDER_PROJECT_ID"), SQLDataType.VARCHAR(120).nullable(false), this, "")

    /**
     * The column <code>PLUGIN_CATALOG_LINK.PROJECT_TITLE</code>.
     */
    val PROJECT_TITLE: TableField<PluginCatalogLinkRecord, String?> = createField(DSL.name("PROJECT_TITLE"), SQLDataType.VARCHAR(200).nullable(false), this, "")

    /**
     * The column <code>PLUGIN_CATALOG_LINK.PROJECT_SUMMARY</code>.
     */
    val PROJECT_SUMMARY: TableField<PluginCatalogLinkRecord, String?> = createField(DSL.name("PROJECT_SUMMARY"), SQLDataType.CLOB, this, "")

    /**
     * The column <code>PLUGIN_CATALOG_LINK.PROJECT_AUTHOR</code>.
     */
    val PROJECT_AUTHOR: TableField<PluginCatalogLinkRecord, String?> = createField(DSL.name("PROJECT_AUTHOR"), SQLDataType.VARCHAR(200), this, "")

    /**
     * The column <code>PLUGIN_CATALOG_LINK.ICON_URL</code>.
     */
    val ICON_URL: TableField<PluginCatalogLinkRecord, String?> = createField(DSL.name("ICON_URL"), SQLDataType.CLOB, this, "")

    /**
     * The column <code>PLUGIN_CATALOG_LINK.WEBSITE_URL</code>.
     */
    val WEBSITE_URL: TableField<PluginCatalogLinkRecord, String?> = createField(DSL.name("WEBSITE_URL"), SQLDataType.CLOB, this, "")

    /**
     * The column <code>PLUGIN_CATALOG_LINK.CREATED_AT</code>.
     */
    val CREATED_AT: TableField<PluginCatalogLinkRecord, Long?> = createField(DSL.name("CREATED_AT"), SQLDataType.BIGINT.nullable(false), this, "")

    /**
     * The column <code>PLUGIN_CATALOG_LINK.UPDATED_AT</code>.
     */
    val UPDATED_AT: TableField<PluginCatalogLinkRecord, Long?> = createField(DSL.name("UPDATED_AT"), SQLDataType.BIGINT.nullable(false), this, "")

    /**
     * Used by the `as` and rename methods. Path, parameters and filter are all left null.
     */
    private constructor(alias: Name, aliased: Table<PluginCatalogLinkRecord>?): this(alias, null, null, null, aliased, null, null)
    /**
     * Carries table parameters with no path or filter condition.
     */
    private constructor(alias: Name, aliased: Table<PluginCatalogLinkRecord>?, parameters: Array<Field<*>?>?): this(alias, null, null, null, aliased, parameters, null)
    /**
     * Used by where to attach a filter condition, which turns the reference into an inline derived
     * table.
     */
    private constructor(alias: Name, aliased: Table<PluginCatalogLinkRecord>?, where: Condition?): this(alias, null, null, null, aliased, null, where)

    /**
     * Create an aliased <code>PLUGIN_CATALOG_LINK</code> table reference
     */
    constructor(alias: String): this(DSL.name(alias))

    /**
     * Create an aliased <code>PLUGIN_CATALOG_LINK</code> table reference
     */
    constructor(alias: Name): this(alias, null)

    /**
     * Create a <code>PLUGIN_CATALOG_LINK</code> table reference
     */
    constructor(): this(DSL.name("PLUGIN_CATALOG_LINK"), null)
    /**
     * An aliased reference reports no schema, so it is addressed by its alias name alone.
     */
    override fun getSchema(): Schema? = if (aliased()) null else DefaultSchema.DEFAULT_SCHEMA

    override fun getIndexes(): List<Index> = listOf(PLUGIN_CATALOG_LINK_PLUGIN_ID_UIDX)

    override fun getPrimaryKey(): UniqueKey<PluginCatalogLinkRecord> = CONSTRAINT_3

    /**
     * Passing this as aliased keeps the link to the base table, so aliased() becomes true and
     * getSchema returns null.
     */
    override fun `as`(alias: String): PluginCatalogLink = PluginCatalogLink(DSL.name(alias), this)
    override fun `as`(alias: Name): PluginCatalogLink = PluginCatalogLink(alias, this)
    /**
     * Only the other table's qualified name is used as the alias. Its columns and record type are
     * ignored.
     */
    override fun `as`(alias: Table<*>): PluginCatalogLink = PluginCatalogLink(alias.qualifiedName, this)

    /**
     * Rename this table
     */
    override fun rename(name: String): PluginCatalogLink = PluginCatalogLink(DSL.name(name), null)

    /**
     * Rename this table
     */
    override fun rename(name: Name): PluginCatalogLink = PluginCatalogLink(name, null)

    /**
     * Rename this table
     */
    override fun rename(name: Table<*>): PluginCatalogLink = PluginCatalogLink(name.qualifiedName, null)

    /**
     * Create an inline derived table from this table
     */
    override fun where(condition: Condition?): PluginCatalogLink = PluginCatalogLink(qualifiedName, if (aliased()) this else null, Internal.condition(this, condition))

    /**
     * Create an inline derived table from this table
     */
    override fun where(conditions: Collection<Condition>): PluginCatalogLink = where(DSL.and(conditions))

    /**
     * Create an inline derived table from this table
     */
    override fun where(vararg conditions: Condition): PluginCatalogLink = where(DSL.and(*conditions))

    /**
     * Create an inline derived table from this table
     */
    override fun where(condition: Field<Boolean?>?): PluginCatalogLink = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: SQL): PluginCatalogLink = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: String): PluginCatalogLink = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: String, vararg binds: Any?): PluginCatalogLink = where(DSL.condition(condition, *binds))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: String, vararg parts: QueryPart): PluginCatalogLink = where(DSL.condition(condition, *parts))

    /**
     * Create an inline derived table from this table
     */
    override fun whereExists(select: TableLike<*>): PluginCatalogLink = where(DSL.exists(select))

    /**
     * Create an inline derived table from this table
     */
    override fun whereNotExists(select: TableLike<*>): PluginCatalogLink = where(DSL.notExists(select))
}
