package com.fendarel.agent.shared.store.db.jooq.tables

import com.fendarel.agent.shared.store.db.jooq.DefaultSchema
import com.fendarel.agent.shared.store.db.jooq.indexes.UPDATER_HISTORY_STARTED_AT_IDX
import com.fendarel.agent.shared.store.db.jooq.keys.CONSTRAINT_D96
import com.fendarel.agent.shared.store.db.jooq.tables.records.UpdaterHistoryRecord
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
open class UpdaterHistory(
    alias: Name,
    path: Table<out Record>?,
    childPath: ForeignKey<out Record, UpdaterHistoryRecord>?,
    parentPath: InverseForeignKey<out Record, UpdaterHistoryRecord>?,
    aliased: Table<UpdaterHistoryRecord>?,
    parameters: Array<Field<*>?>?,
    where: Condition?,
) : TableImpl<UpdaterHistoryRecord>(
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
     * UPDATER_HISTORY is the unaliased reference instance. Column fields belong to each
     * instance, so columns of an alias must be read from the alias object.
     */
    companion object {

        /**
         * The reference instance of <code>UPDATER_HISTORY</code>
         */
        val UPDATER_HISTORY: UpdaterHistory = UpdaterHistory()
    }

    /**
     * The class holding records for this type
     */
    override fun getRecordType(): Class<UpdaterHistoryRecord> = UpdaterHistoryRecord::class.java

    /**
     * The column <code>UPDATER_HISTORY.ID</code>.
     */
    val ID: TableField<UpdaterHistoryRecord, String?> = createField(DSL.name("ID"), SQLDataType.VARCHAR(36).nullable(false), this, "")

    /**
     * The column <code>UPDATER_HISTORY.VERSION</code>.
     */
    val VERSION: TableField<UpdaterHistoryRecord, String?> = createField(DSL.name("VERSION"), SQLDataType.VARCHAR(64).nullable(false), this, "")

    /**
     * The column <code>UPDATER_HISTORY.TERMINAL_STATE</code>.
     */
    val TERMINAL_STATE: TableField<UpdaterHistoryRecord, String?> = createField(DSL.name("TERMINAL_STATE"), SQLDataType.VARCHAR(32).nullable(false), this, "")

    /**
     * The column <code>UPDATER_HISTORY.STARTED_AT</code>.
     */
    val STARTED_AT: TableField<UpdaterHistoryRecord, Long?> = createField(DSL.name("STARTED_AT"), SQLDataType.BIGINT.nullable(false), this, "")

    /**
     * The column <code>UPDATER_HISTORY.ENDED_AT</code>.
     */
    val ENDED_AT: TableField<UpdaterHistoryRecord, Long?> = createField(DSL.name("ENDED_AT"), SQLDataType.BIGINT.nullable(false), this, "")

    /**
     * The column <code>UPDATER_HISTORY.BYTES_TOTAL</code>.
     */
    val BYTES_TOTAL: TableField<UpdaterHistoryRecord, Long?> = createField(DSL.name("BYTES_TOTAL"), SQLDataType.BIGINT, this, "")

    /**
     * The column <code>UPDATER_HISTORY.ERROR</code>.
     */
    val ERROR: TableField<UpdaterHistoryRecord, String?> = createField(DSL.name("ERROR"), SQLDataType.CLOB, this, "")

    /**
     * The column <code>UPDATER_HISTORY.SOURCE_URL</code>.
     */
    val SOURCE_URL: TableField<UpdaterHistoryRecord, String?> = createField(DSL.name("SOURCE_URL"), SQLDataType.CLOB, this, "")

    /**
     * The column <code>UPDATER_HISTORY.SHA256</code>.
     */
    val SHA256: TableField<UpdaterHistoryRecord, String?> = createField(DSL.name("SHA256"), SQLDataType.VARCHAR(64), this, "")

    /**
     * Used by the `as` and rename methods. Path, parameters and filter are all left null.
     */
    private constructor(alias: Name, aliased: Table<UpdaterHistoryRecord>?): this(alias, null, null, null, aliased, null, null)
    /**
     * Carries table parameters with no path or filter condition.
     */
    private constructor(alias: Name, aliased: Table<UpdaterHistoryRecord>?, parameters: Array<Field<*>?>?): this(alias, null, null, null, aliased, parameters, null)
    /**
     * Used by where to attach a filter condition, which turns the reference into an inline derived
     * table.
     */
    private constructor(alias: Name, aliased: Table<UpdaterHistoryRecord>?, where: Condition?): this(alias, null, null, null, aliased, null, where)

    /**
     * Create an aliased <code>UPDATER_HISTORY</code> table reference
     */
    constructor(alias: String): this(DSL.name(alias))

    /**
     * Create an aliased <code>UPDATER_HISTORY</code> table reference
     */
    constructor(alias: Name): this(alias, null)

    /**
     * Create a <code>UPDATER_HISTORY</code> table reference
     */
    constructor(): this(DSL.name("UPDATER_HISTORY"), null)
    /**
     * An aliased reference reports no schema, so it is addressed by its alias name alone.
     */
    override fun getSchema(): Schema? = if (aliased()) null else DefaultSchema.DEFAULT_SCHEMA

    override fun getIndexes(): List<Index> = listOf(UPDATER_HISTORY_STARTED_AT_IDX)

    override fun getPrimaryKey(): UniqueKey<UpdaterHistoryRecord> = CONSTRAINT_D96

    /**
     * Passing this as aliased keeps the link to the base table, so aliased() becomes true and
     * getSchema returns null.
     */
    override fun `as`(alias: String): UpdaterHistory = UpdaterHistory(DSL.name(alias), this)
    override fun `as`(alias: Name): UpdaterHistory = UpdaterHistory(alias, this)
    /**
     * Only the other table's qualified name is used as the alias. Its columns and record type are
     * ignored.
     */
    override fun `as`(alias: Table<*>): UpdaterHistory = UpdaterHistory(alias.qualifiedName, this)

    /**
     * Rename this table
     */
    override fun rename(name: String): UpdaterHistory = UpdaterHistory(DSL.name(name), null)

    /**
     * Rename this table
     */
    override fun rename(name: Name): UpdaterHistory = UpdaterHistory(name, null)

    /**
     * Rename this table
     */
    override fun rename(name: Table<*>): UpdaterHistory = UpdaterHistory(name.qualifiedName, null)

    /**
     * Create an inline derived table from this table
     */
    override fun where(condition: Condition?): UpdaterHistory = UpdaterHistory(qualifiedName, if (aliased()) this else null, Internal.condition(this, condition))

    /**
     * Create an inline derived table from this table
     */
    override fun where(conditions: Collection<Condition>): UpdaterHistory = where(DSL.and(conditions))

    /**
     * Create an inline derived table from this table
     */
    override fun where(vararg conditions: Condition): UpdaterHistory = where(DSL.and(*conditions))

    /**
     * Create an inline derived table from this table
     */
    override fun where(condition: Field<Boolean?>?): UpdaterHistory = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: SQL): UpdaterHistory = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: String): UpdaterHistory = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: String, vararg binds: Any?): UpdaterHistory = where(DSL.condition(condition, *binds))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: String, vararg parts: QueryPart): UpdaterHistory = where(DSL.condition(condition, *parts))

    /**
     * Create an inline derived table from this table
     */
    override fun whereExists(select: TableLike<*>): UpdaterHistory = where(DSL.exists(select))

    /**
     * Create an inline derived table from this table
     */
    override fun whereNotExists(select: TableLike<*>): UpdaterHistory = where(DSL.notExists(select))
}
