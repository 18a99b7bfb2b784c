package com.fendarel.agent.shared.store.db.jooq.tables

import com.fendarel.agent.shared.store.db.jooq.DefaultSchema
import com.fendarel.agent.shared.store.db.jooq.indexes.OAUTH_HISTORY_EVENT_CLIENT_IDX
import com.fendarel.agent.shared.store.db.jooq.indexes.OAUTH_HISTORY_EVENT_CREATED_AT_IDX
import com.fendarel.agent.shared.store.db.jooq.indexes.OAUTH_HISTORY_EVENT_STATUS_IDX
import com.fendarel.agent.shared.store.db.jooq.indexes.OAUTH_HISTORY_EVENT_TYPE_IDX
import com.fendarel.agent.shared.store.db.jooq.keys.CONSTRAINT_A
import com.fendarel.agent.shared.store.db.jooq.tables.records.OauthHistoryEventRecord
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
open class OauthHistoryEvent(
    alias: Name,
    path: Table<out Record>?,
    childPath: ForeignKey<out Record, OauthHistoryEventRecord>?,
    parentPath: InverseForeignKey<out Record, OauthHistoryEventRecord>?,
    aliased: Table<OauthHistoryEventRecord>?,
    parameters: Array<Field<*>?>?,
    where: Condition?,
) : TableImpl<OauthHistoryEventRecord>(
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
     * OAUTH_HISTORY_EVENT is the unaliased reference instance. Column fields belong to each
     * instance, so columns of an alias must be read from the alias object.
     */
    companion object {

        /**
         * The reference instance of <code>OAUTH_HISTORY_EVENT</code>
         */
        val OAUTH_HISTORY_EVENT: OauthHistoryEvent = OauthHistoryEvent()
    }

    /**
     * The class holding records for this type
     */
    override fun getRecordType(): Class<OauthHistoryEventRecord> = OauthHistoryEventRecord::class.java

    /**
     * The column <code>OAUTH_HISTORY_EVENT.ID</code>.
     */
    val ID: TableField<OauthHistoryEventRecord, String?> = createField(DSL.name("ID"), SQLDataType.VARCHAR(36).nullable(false), this, "")

    /**
     * The column <code>OAUTH_HISTORY_EVENT.EVENT_TYPE</code>.
     */
    val EVENT_TYPE: TableField<OauthHistoryEventRecord, String?> = createField(DSL.name("EVENT_TYPE"), SQLDataType.VARCHAR(80).nullable(false), this, "")

    /**
     * The column <code>OAUTH_HISTORY_EVENT.STATUS</code>.
     */
    val STATUS: TableField<OauthHistoryEventRecord, String?> = createField(DSL.name("STATUS"), SQLDataType.VARCHAR(32).nullable(false), this, "")

    /**
     * The column <code>OAUTH_HISTORY_EVENT.LATENCY_MS</code>.
     */
    val LATENCY_MS: TableField<OauthHistoryEventRecord, Long?> = createField(DSL.name("LATENCY_MS"), SQLDataType.BIGINT, this, "")

    /**
     * The column <code>OAUTH_HISTORY_EVENT.CREATED_AT</code>.
     */
    val CREATED_AT: TableField<OauthHistoryEventRecord, Long?> = createField(DSL.name("CREATED_AT"), SQLDataType.BIGINT.nullable(false), this, "")

    /**
     * The column <code>OAUTH_HISTORY_EVENT.OAUTH_CLIENT_ID</code>.
     */
    val OAUTH_CLIENT_ID: TableField<OauthHistoryEventRecord, String?> = createField(DSL.name("OAUTH_CLIENT_ID"), SQLDataType.VARCHAR(120).nullable(false).defaultValue(DSL.field(DSL.raw("'unknown'"), SQLDataType.VARCHAR)), this, "")

    /**
     * Used by the `as` and rename methods. Path, parameters and filter are all left null.
     */
    private constructor(alias: Name, aliased: Table<OauthHistoryEventRecord>?): this(alias, null, null, null, aliased, null, null)
    /**
     * Carries table parameters with no path or filter condition.
     */
    private constructor(alias: Name, aliased: Table<OauthHistoryEventRecord>?, parameters: Array<Field<*>?>?): this(alias, null, null, null, aliased, parameters, null)
    /**
     * Used by where to attach a filter condition, which turns the reference into an inline derived
     * table.
     */
    private constructor(alias: Name, aliased: Table<OauthHistoryEventRecord>?, where: Condition?): this(alias, null, null, null, aliased, null, where)

    /**
     * Create an aliased <code>OAUTH_HISTORY_EVENT</code> table reference
     */
    constructor(alias: String): this(DSL.name(alias))

    /**
     * Create an aliased <code>OAUTH_HISTORY_EVENT</code> table reference
     */
    constructor(alias: Name): this(alias, null)

    /**
     * Create a <code>OAUTH_HISTORY_EVENT</code> table reference
     */
    constructor(): this(DSL.name("OAUTH_HISTORY_EVENT"), null)
    /**
     * An aliased reference reports no schema, so it is addressed by its alias name alone.
     */
    override fun getSchema(): Schema? = if (aliased()) null else DefaultSchema.DEFAULT_SCHEMA

    /**
     * The four indexes declared for this table, by client, created-at time, status and event type.
     */
    override fun getIndexes(): List<Index> = listOf(OAUTH_HISTORY_EVENT_CLIENT_IDX, OAUTH_HISTORY_EVENT_CREATED_AT_IDX, OAUTH_HISTORY_EVENT_STATUS_IDX, OAUTH_HISTORY_EVENT_TYPE_IDX)

    /**
     * The key is CONSTRAINT_A over ID, which is a non-null VARCHAR(36).
     */
    override fun getPrimaryKey(): UniqueKey<OauthHistoryEventRecord> = CONSTRAINT_A

    /**
     * Passing this as aliased keeps the link to the base table, so aliased() becomes true and
     * getSchema returns null.
     */
    override fun `as`(alias: String): OauthHistoryEvent = OauthHistoryEvent(DSL.name(alias), this)
    override fun `as`(alias: Name): OauthHistoryEvent = OauthHistoryEvent(alias, this)
    /**
     * Only the other table's qualified name is used as the alias. Its columns and record type are
     * ignored.
     */
    override fun `as`(alias: Table<*>): OauthHistoryEvent = OauthHistoryEvent(alias.qualifiedName, this)

    /**
     * Rename this table
     */
    override fun rename(name: String): OauthHistoryEvent = OauthHistoryEvent(DSL.name(name), null)

    /**
     * Rename this table
     */
    override fun rename(name: Name): OauthHistoryEvent = OauthHistoryEvent(name, null)

    /**
     * Rename this table
     */
    override fun rename(name: Table<*>): OauthHistoryEvent = OauthHistoryEvent(name.qualifiedName, null)

    /**
     * Create an inline derived table from this table
     */
    override fun where(condition: Condition?): OauthHistoryEvent = OauthHistoryEvent(qualifiedName, if (aliased()) this else null, Internal.condition(this, condition))

    /**
     * Create an inline derived table from this table
     */
    override fun where(conditions: Collection<Condition>): OauthHistoryEvent = where(DSL.and(conditions))

    /**
     * Create an inline derived table from this table
     */
    override fun where(vararg conditions: Condition): OauthHistoryEvent = where(DSL.and(*conditions))

    /**
     * Create an inline derived table from this table
     */
    override fun where(condition: Field<Boolean?>?): OauthHistoryEvent = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: SQL): OauthHistoryEvent = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: String): OauthHistoryEvent = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: String, vararg binds: Any?): OauthHistoryEvent = where(DSL.condition(condition, *binds))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: String, vararg parts: QueryPart): OauthHistoryEvent = where(DSL.condition(condition, *parts))

    /**
     * Create an inline derived table from this table
     */
    override fun whereExists(select: TableLike<*>): OauthHistoryEvent = where(DSL.exists(select))

    /**
     * Create an inline derived table from this table
     */
    override fun whereNotExists(select: TableLike<*>): OauthHistoryEvent = where(DSL.notExists(select))
}
