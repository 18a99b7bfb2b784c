/*
 * Describes the VERIFICATION_HISTORY_EVENT table to jOOQ: its fourteen typed columns, its four
 * indexes and its primary key, all under the default schema. One shared instance in the companion
 * object is the unaliased reference. The aliasing, renaming and filtering methods never change the
 * current object; each builds a new instance through the private constructors, which all end in
 * the primary constructor. Every where overload reduces its input to one Condition and passes it
 * to the single-Condition overload, which returns an inline derived table with that filter
 * attached.
 */
package com.fendarel.agent.shared.store.db.jooq.tables

import com.fendarel.agent.shared.store.db.jooq.DefaultSchema
import com.fendarel.agent.shared.store.db.jooq.indexes.VERIFICATION_HISTORY_EVENT_CREATED_AT_IDX
import com.fendarel.agent.shared.store.db.jooq.indexes.VERIFICATION_HISTORY_EVENT_PLUGIN_IDX
import com.fendarel.agent.shared.store.db.jooq.indexes.VERIFICATION_HISTORY_EVENT_STATUS_IDX
import com.fendarel.agent.shared.store.db.jooq.indexes.VERIFICATION_HISTORY_EVENT_TYPE_IDX
import com.fendarel.agent.shared.store.db.jooq.keys.CONSTRAINT_6
import com.fendarel.agent.shared.store.db.jooq.tables.records.VerificationHistoryEventRecord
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
import org.jooq.Stringly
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
 * Primary constructor, and the only one that hands values to TableImpl. The secondary constructors
 * in this class always pass null for path, childPath and parentPath. So the instances they build
 * differ only by name, by the aliased table, by parameters and by where condition. Every instance
 * gets an empty table comment and plain table options. Column fields are created per instance
 * against this, so each alias has its own column objects.
 */
@Suppress("UNCHECKED_CAST")
open class VerificationHistoryEvent(
    alias: Name,
    path: Table<out Record>?,
    childPath: ForeignKey<out Record, VerificationHistoryEventRecord>?,
    parentPath: InverseForeignKey<out Record, VerificationHistoryEventRecord>?,
    aliased: Table<VerificationHistoryEventRecord>?,
    parameters: Array<Field<*>?>?,
    where: Condition?
) : TableImpl<VerificationHistoryEventRecord>(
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
     * VERIFICATION_HISTORY_EVENT is built once, through the no-argument constructor, when the
     * companion initializes. It therefore has the table's own name, no aliased target and no
     * filter. ID, EVENT_TYPE, STATUS and CREATED_AT are declared not null in SQL, yet all column
     * fields use nullable Kotlin types, so reads still need null handling.
     */
    companion object {

        /**
         * The reference instance of <code>VERIFICATION_HISTORY_EVENT</code>
         */
        val VERIFICATION_HISTORY_EVENT: VerificationHistoryEvent = VerificationHistoryEvent()
    }

    /**
     * The class holding records for this type
     */
    override fun getRecordType(): Class<VerificationHistoryEventRecord> = VerificationHistoryEventRecord::class.java

    /**
     * The column <code>VERIFICATION_HISTORY_EVENT.ID</code>.
     */
    val ID: TableField<VerificationHistoryEventRecord, String?> = createField(DSL.name("ID"), SQLDataType.VARCHAR(36).nullable(false), this, "")

    /**
     * The column <code>VERIFICATION_HISTORY_EVENT.EVENT_TYPE</code>.
     */
    val EVENT_TYPE: TableField<VerificationHistoryEventRecord, String?> = createField(DSL.name("EVENT_TYPE"), SQLDataType.VARCHAR(80).nullable(false), this, "")

    /**
     * The column <code>VERIFICATION_HISTORY_EVENT.STATUS</code>.
     */
    val STATUS: TableField<VerificationHistoryEventRecord, String?> = createField(DSL.name("STATUS"), SQLDataType.VARCHAR(32).nullable(false), this, "")

    /**
     * The column <code>VERIFICATION_HISTORY_EVENT.PLUGIN_ID</code>.
     */
    val PLUGIN_ID: TableField<VerificationHistoryEventRecord, String?> = createField(DSL.name("PLUGIN_ID"), SQLDataType.VARCHAR(120), this, "")

    /**
     * The column <code>VERIFICATION_HISTORY_EVENT.CORRELATION_ID</code>.
     */
    val CORRELATION_ID: TableField<VerificationHistoryEventRecord, String?> = createField(DSL.name("CORRELATION_ID"), SQLDataType.VARCHAR(120), this, "")

    /**
     * The column <code>VERIFICATION_HISTORY_EVENT.CHALLENGE_ID</code>.
     */
    val CHALLENGE_ID: TableField<VerificationHistoryEventRecord, String?> = createField(DSL.name("CHALLENGE_ID"), SQLDataType.VARCHAR(36), this, "")

    /**
     * The column <code>VERIFICATION_HISTORY_EVENT.DECISION_CODE</code>.
     */
    val DECISION_CODE: TableField<VerificationHistoryEventRecord, String?> = createField(DSL.name("DECISION_CODE"), SQLDataType.VARCHAR(80), this, "")

    /**
     * The column <code>VERIFICATION_HISTORY_EVENT.DECISION_MESSAGE</code>.
     */
    val DECISION_MESSAGE: TableField<VerificationHistoryEventRecord, String?> = createField(DSL.name("DECISION_MESSAGE"), SQLDataType.VARCHAR(500), this, "")

    /**
     * The column <code>VERIFICATION_HISTORY_EVENT.HCAPTCHA_PASSED</code>.
     */
    val HCAPTCHA_PASSED: TableField<VerificationHistoryEventRecord, Int?> = createField(DSL.name("HCAPTCHA_PASSED"), SQLDataType.INTEGER, this, "")

    /**
     * The column <code>VERIFICATION_HISTORY_EVENT.MOBILE_FLAG</code>.
     */
    val MOBILE_FLAG: TableField<VerificationHistoryEventRecord, Int?> = createField(DSL.name("MOBILE_FLAG"), SQLDataType.INTEGER, this, "")

    /**
     * The column <code>VERIFICATION_HISTORY_EVENT.PROXY_FLAG</code>.
     */
    val PROXY_FLAG: TableField<VerificationHistoryEventRecord, Int?> = createField(DSL.name("PROXY_FLAG"), SQLDataType.INTEGER, this, "")

    /**
     * The column <code>VERIFICATION_HISTORY_EVENT.HOSTING_FLAG</code>.
     */
    val HOSTING_FLAG: TableField<VerificationHistoryEventRecord, Int?> = createField(DSL.name("HOSTING_FLAG"), SQLDataType.INTEGER, this, "")

    /**
     * The column <code>VERIFICATION_HISTORY_EVENT.LATENCY_MS</code>.
     */
    val LATENCY_MS: TableField<VerificationHistoryEventRecord, Long?> = createField(DSL.name("LATENCY_MS"), SQLDataType.BIGINT, this, "")

    /**
     * The column <code>VERIFICATION_HISTORY_EVENT.CREATED_AT</code>.
     */
    val CREATED_AT: TableField<VerificationHistoryEventRecord, Long?> = createField(DSL.name("CREATED_AT"), SQLDataType.BIGINT.nullable(false), this, "")

    /**
     * Used by the as and rename methods. A non-null aliased makes this instance an alias of that
     * table. A null aliased makes it a table under a new name, with no link to the source.
     */
    private constructor(alias: Name, aliased: Table<VerificationHistoryEventRecord>?): this(alias, null, null, null, aliased, null, null)
    /**
     * Passes parameters through to TableImpl and leaves path, childPath, parentPath and where
     * null, so the result has no filter.
     */
    private constructor(alias: Name, aliased: Table<VerificationHistoryEventRecord>?, parameters: Array<Field<*>?>?): this(alias, null, null, null, aliased, parameters, null)
    /**
     * Reached from where(Condition), which reuses qualifiedName. An aliased table passes itself as
     * aliased, and an unaliased one passes null. Filtering v = as("v") therefore gives a derived
     * table still called v, and filtering the base reference keeps VERIFICATION_HISTORY_EVENT.
     * Internal.condition ties the condition to this table before it is stored.
     */
    private constructor(alias: Name, aliased: Table<VerificationHistoryEventRecord>?, where: Condition?): this(alias, null, null, null, aliased, null, where)

    /**
     * Create an aliased <code>VERIFICATION_HISTORY_EVENT</code> table reference
     */
    constructor(alias: String): this(DSL.name(alias))

    /**
     * Create an aliased <code>VERIFICATION_HISTORY_EVENT</code> table reference
     */
    constructor(alias: Name): this(alias, null)

    /**
     * Create a <code>VERIFICATION_HISTORY_EVENT</code> table reference
     */
    constructor(): this(DSL.name("VERIFICATION_HISTORY_EVENT"), null)

    /**
     * An alias returns no schema, so it renders by its alias name alone rather than
     * schema-qualified. A renamed table passes a null aliased, so it still reports DEFAULT_SCHEMA.
     */
    override fun getSchema(): Schema? = if (aliased()) null else DefaultSchema.DEFAULT_SCHEMA
    /**
     * Builds a new list on each call, always in the same order: created-at, plugin, status, then
     * type. These indexes are defined elsewhere, so listing them here adds none to the table.
     */
    override fun getIndexes(): List<Index> = listOf(VERIFICATION_HISTORY_EVENT_CREATED_AT_IDX, VERIFICATION_HISTORY_EVENT_PLUGIN_IDX, VERIFICATION_HISTORY_EVENT_STATUS_IDX, VERIFICATION_HISTORY_EVENT_TYPE_IDX)
    /**
     * Returns the same shared key object on every call. jOOQ uses it as this table's primary key
     * wherever a query or record needs the identifying key.
     */
    override fun getPrimaryKey(): UniqueKey<VerificationHistoryEventRecord> = CONSTRAINT_6

    /**
     * Wraps the string as an unquoted-by-default Name and keeps this as the aliased target. For
     * example, as("v") yields a reference whose columns render as v.ID and so on.
     */
    override fun `as`(alias: String): VerificationHistoryEvent = VerificationHistoryEvent(DSL.name(alias), this)
    /**
     * Same as the String form, but uses the given Name directly, so any quoting or qualification
     * it already has is kept.
     */
    override fun `as`(alias: Name): VerificationHistoryEvent = VerificationHistoryEvent(alias, this)
    /**
     * Takes only the other table's qualifiedName as the alias. Its columns, keys and conditions
     * are not copied, and the new instance is still an alias of this table.
     */
    override fun `as`(alias: Table<*>): VerificationHistoryEvent = VerificationHistoryEvent(alias.qualifiedName, this)

    /**
     * Rename this table
     */
    override fun rename(name: String): VerificationHistoryEvent = VerificationHistoryEvent(DSL.name(name), null)

    /**
     * Rename this table
     */
    override fun rename(name: Name): VerificationHistoryEvent = VerificationHistoryEvent(name, null)

    /**
     * Rename this table
     */
    override fun rename(name: Table<*>): VerificationHistoryEvent = VerificationHistoryEvent(name.qualifiedName, null)

    /**
     * Create an inline derived table from this table
     */
    override fun where(condition: Condition?): VerificationHistoryEvent = VerificationHistoryEvent(qualifiedName, if (aliased()) this else null, Internal.condition(this, condition))

    /**
     * Create an inline derived table from this table
     */
    override fun where(conditions: MutableCollection<out Condition>): VerificationHistoryEvent = where(DSL.and(conditions))

    /**
     * Create an inline derived table from this table
     */
    override fun where(vararg conditions: Condition): VerificationHistoryEvent = where(DSL.and(*conditions))

    /**
     * Create an inline derived table from this table
     */
    override fun where(condition: Field<Boolean?>?): VerificationHistoryEvent = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: SQL): VerificationHistoryEvent = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(@Stringly.SQL condition: String): VerificationHistoryEvent = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(@Stringly.SQL condition: String, vararg binds: Any?): VerificationHistoryEvent = where(DSL.condition(condition, *binds))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(@Stringly.SQL condition: String, vararg parts: QueryPart): VerificationHistoryEvent = where(DSL.condition(condition, *parts))

    /**
     * Create an inline derived table from this table
     */
    override fun whereExists(select: TableLike<*>): VerificationHistoryEvent = where(DSL.exists(select))

    /**
     * Create an inline derived table from this table
     */
    override fun whereNotExists(select: TableLike<*>): VerificationHistoryEvent = where(DSL.notExists(select))
}
