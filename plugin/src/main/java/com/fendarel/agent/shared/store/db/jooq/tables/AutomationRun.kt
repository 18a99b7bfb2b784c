package com.fendarel.agent.shared.store.db.jooq.tables

import com.fendarel.agent.shared.store.db.jooq.DefaultSchema
import com.fendarel.agent.shared.store.db.jooq.indexes.AUTOMATION_RUN_AUTOMATION_ID_IDX
import com.fendarel.agent.shared.store.db.jooq.indexes.AUTOMATION_RUN_CREATED_AT_IDX
import com.fendarel.agent.shared.store.db.jooq.keys.CONSTRAINT_D
import com.fendarel.agent.shared.store.db.jooq.keys.CONSTRAINT_D9
import com.fendarel.agent.shared.store.db.jooq.tables.records.AutomationRunRecord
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
open class AutomationRun(
    alias: Name,
    path: Table<out Record>?,
    childPath: ForeignKey<out Record, AutomationRunRecord>?,
    parentPath: InverseForeignKey<out Record, AutomationRunRecord>?,
    aliased: Table<AutomationRunRecord>?,
    parameters: Array<Field<*>?>?,
    where: Condition?,
) : TableImpl<AutomationRunRecord>(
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
     * AUTOMATION_RUN is the unaliased reference instance. Column fields belong to each
     * instance, so columns of an alias must be read from the alias object.
     */
    companion object {

        /**
         * The reference instance of <code>AUTOMATION_RUN</code>
         */
        val AUTOMATION_RUN: AutomationRun = AutomationRun()
    }

    /**
     * The class holding records for this type
     */
    override fun getRecordType(): Class<AutomationRunRecord> = AutomationRunRecord::class.java

    /**
     * The column <code>AUTOMATION_RUN.ID</code>.
     */
    val ID: TableField<AutomationRunRecord, String?> = createField(DSL.name("ID"), SQLDataType.VARCHAR(36).nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_RUN.AUTOMATION_ID</code>.
     */
    val AUTOMATION_ID: TableField<AutomationRunRecord, String?> = createField(DSL.name("AUTOMATION_ID"), SQLDataType.VARCHAR(36).nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_RUN.SCHEDULED_FOR</code>.
     */
    val SCHEDULED_FOR: TableField<AutomationRunRecord, Long?> = createField(DSL.name("SCHEDULED_FOR"), SQLDataType.BIGINT.nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_RUN.STARTED_AT</code>.
     */
    val STARTED_AT: TableField<AutomationRunRecord, Long?> = createField(DSL.name("STARTED_AT"), SQLDataType.BIGINT, this, "")

    /**
     * The column <code>AUTOMATION_RUN.FINISHED_AT</code>.
     */
    val FINISHED_AT: TableField<AutomationRunRecord, Long?> = createField(DSL.name("FINISHED_AT"), SQLDataType.BIGINT, this, "")

    /**
     * The column <code>AUTOMATION_RUN.STATUS</code>.
     */
    val STATUS: TableField<AutomationRunRecord, String?> = createField(DSL.name("STATUS"), SQLDataType.VARCHAR(32).nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_RUN.ATTEMPT_NUMBER</code>.
     */
    val ATTEMPT_NUMBER: TableField<AutomationRunRecord, Int?> = createField(DSL.name("ATTEMPT_NUMBER"), SQLDataType.INTEGER.nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_RUN.RUN_REASON</code>.
     */
    val RUN_REASON: TableField<AutomationRunRecord, String?> = createField(DSL.name("RUN_REASON"), SQLDataType.VARCHAR(32).nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_RUN.FAILURE_REASON</code>.
     */
    val FAILURE_REASON: TableField<AutomationRunRecord, String?> = createField(DSL.name("FAILURE_REASON"), SQLDataType.CLOB, this, "")

    /**
     * The column <code>AUTOMATION_RUN.REQUEST_PAYLOAD_JSON</code>.
     */
    val REQUEST_PAYLOAD_JSON: TableField<AutomationRunRecord, String?> = createField(DSL.name("REQUEST_PAYLOAD_JSON"), SQLDataType.CLOB, this, "")

    /**
     * The column <code>AUTOMATION_RUN.RESULT_SUMMARY_JSON</code>.
     */
    val RESULT_SUMMARY_JSON: TableField<AutomationRunRecord, String?> = createField(DSL.name("RESULT_SUMMARY_JSON"), SQLDataType.CLOB, this, "")

    /**
     * The column <code>AUTOMATION_RUN.CREATED_AT</code>.
     */
    val CREATED_AT: TableField<AutomationRunRecord, Long?> = createField(DSL.name("CREATED_AT"), SQLDataType.BIGINT.nullable(false), this, "")

    /**
     * Used by the `as` and rename methods. Path, parameters and filter are all left null.
     */
    private constructor(alias: Name, aliased: Table<AutomationRunRecord>?): this(alias, null, null, null, aliased, null, null)
    /**
     * Carries table parameters with no path or filter condition.
     */
    private constructor(alias: Name, aliased: Table<AutomationRunRecord>?, parameters: Array<Field<*>?>?): this(alias, null, null, null, aliased, parameters, null)
    /**
     * Used by where to attach a filter condition, which turns the reference into an inline derived
     * table.
     */
    private constructor(alias: Name, aliased: Table<AutomationRunRecord>?, where: Condition?): this(alias, null, null, null, aliased, null, where)

    /**
     * Create an aliased <code>AUTOMATION_RUN</code> table reference
     */
    constructor(alias: String): this(DSL.name(alias))

    /**
     * Create an aliased <code>AUTOMATION_RUN</code> table reference
     */
    constructor(alias: Name): this(alias, null)

    /**
     * Create a <code>AUTOMATION_RUN</code> table reference
     */
    constructor(): this(DSL.name("AUTOMATION_RUN"), null)
    /**
     * An aliased reference reports no schema, so it is addressed by its alias name alone.
     */
    override fun getSchema(): Schema? = if (aliased()) null else DefaultSchema.DEFAULT_SCHEMA

    override fun getIndexes(): List<Index> = listOf(AUTOMATION_RUN_AUTOMATION_ID_IDX, AUTOMATION_RUN_CREATED_AT_IDX)

    override fun getPrimaryKey(): UniqueKey<AutomationRunRecord> = CONSTRAINT_D

    /**
     * Each run belongs to one automation; deleting the automation deletes its runs.
     */
    override fun getReferences(): List<ForeignKey<AutomationRunRecord, *>> = listOf(CONSTRAINT_D9)

    /**
     * Passing this as aliased keeps the link to the base table, so aliased() becomes true and
     * getSchema returns null.
     */
    override fun `as`(alias: String): AutomationRun = AutomationRun(DSL.name(alias), this)
    override fun `as`(alias: Name): AutomationRun = AutomationRun(alias, this)
    /**
     * Only the other table's qualified name is used as the alias. Its columns and record type are
     * ignored.
     */
    override fun `as`(alias: Table<*>): AutomationRun = AutomationRun(alias.qualifiedName, this)

    /**
     * Rename this table
     */
    override fun rename(name: String): AutomationRun = AutomationRun(DSL.name(name), null)

    /**
     * Rename this table
     */
    override fun rename(name: Name): AutomationRun = AutomationRun(name, null)

    /**
     * Rename this table
     */
    override fun rename(name: Table<*>): AutomationRun = AutomationRun(name.qualifiedName, null)

    /**
     * Create an inline derived table from this table
     */
    override fun where(condition: Condition?): AutomationRun = AutomationRun(qualifiedName, if (aliased()) this else null, Internal.condition(this, condition))

    /**
     * Create an inline derived table from this table
     */
    override fun where(conditions: Collection<Condition>): AutomationRun = where(DSL.and(conditions))

    /**
     * Create an inline derived table from this table
     */
    override fun where(vararg conditions: Condition): AutomationRun = where(DSL.and(*conditions))

    /**
     * Create an inline derived table from this table
     */
    override fun where(condition: Field<Boolean?>?): AutomationRun = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: SQL): AutomationRun = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: String): AutomationRun = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: String, vararg binds: Any?): AutomationRun = where(DSL.condition(condition, *binds))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: String, vararg parts: QueryPart): AutomationRun = where(DSL.condition(condition, *parts))

    /**
     * Create an inline derived table from this table
     */
    override fun whereExists(select: TableLike<*>): AutomationRun = where(DSL.exists(select))

    /**
     * Create an inline derived table from this table
     */
    override fun whereNotExists(select: TableLike<*>): AutomationRun = where(DSL.notExists(select))
}
