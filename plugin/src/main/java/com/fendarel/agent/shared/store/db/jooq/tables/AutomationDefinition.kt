package com.fendarel.agent.shared.store.db.jooq.tables

import com.fendarel.agent.shared.store.db.jooq.DefaultSchema
import com.fendarel.agent.shared.store.db.jooq.indexes.AUTOMATION_DEFINITION_NAME_IDX
import com.fendarel.agent.shared.store.db.jooq.keys.CONSTRAINT_C1
import com.fendarel.agent.shared.store.db.jooq.tables.records.AutomationDefinitionRecord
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
open class AutomationDefinition(
    alias: Name,
    path: Table<out Record>?,
    childPath: ForeignKey<out Record, AutomationDefinitionRecord>?,
    parentPath: InverseForeignKey<out Record, AutomationDefinitionRecord>?,
    aliased: Table<AutomationDefinitionRecord>?,
    parameters: Array<Field<*>?>?,
    where: Condition?,
) : TableImpl<AutomationDefinitionRecord>(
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
     * AUTOMATION_DEFINITION is the unaliased reference instance. Column fields belong to each
     * instance, so columns of an alias must be read from the alias object.
     */
    companion object {

        /**
         * The reference instance of <code>AUTOMATION_DEFINITION</code>
         */
        val AUTOMATION_DEFINITION: AutomationDefinition = AutomationDefinition()
    }

    /**
     * The class holding records for this type
     */
    override fun getRecordType(): Class<AutomationDefinitionRecord> = AutomationDefinitionRecord::class.java

    /**
     * The column <code>AUTOMATION_DEFINITION.ID</code>.
     */
    val ID: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("ID"), SQLDataType.VARCHAR(36).nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.NAME</code>.
     */
    val NAME: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("NAME"), SQLDataType.VARCHAR(200).nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.DESCRIPTION</code>.
     */
    val DESCRIPTION: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("DESCRIPTION"), SQLDataType.CLOB, this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.ENABLED</code>.
     */
    val ENABLED: TableField<AutomationDefinitionRecord, Boolean?> = createField(DSL.name("ENABLED"), SQLDataType.BOOLEAN.nullable(false).defaultValue(DSL.field(DSL.raw("TRUE"), SQLDataType.BOOLEAN)), this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.SCHEDULE_CRON_EXPRESSION</code>.
     */
    val SCHEDULE_CRON_EXPRESSION: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("SCHEDULE_CRON_EXPRESSION"), SQLDataType.VARCHAR(200).nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.SCHEDULE_TIMEZONE</code>.
     */
    val SCHEDULE_TIMEZONE: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("SCHEDULE_TIMEZONE"), SQLDataType.VARCHAR(64).nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.ACTION_TYPE</code>.
     */
    val ACTION_TYPE: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("ACTION_TYPE"), SQLDataType.VARCHAR(32).nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.SHELL_COMMAND</code>.
     */
    val SHELL_COMMAND: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("SHELL_COMMAND"), SQLDataType.CLOB, this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.SHELL_CWD</code>.
     */
    val SHELL_CWD: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("SHELL_CWD"), SQLDataType.CLOB, this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.SHELL_NAME</code>.
     */
    val SHELL_NAME: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("SHELL_NAME"), SQLDataType.VARCHAR(64), this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.SHELL_RAW</code>.
     */
    val SHELL_RAW: TableField<AutomationDefinitionRecord, Boolean?> = createField(DSL.name("SHELL_RAW"), SQLDataType.BOOLEAN.nullable(false).defaultValue(DSL.field(DSL.raw("FALSE"), SQLDataType.BOOLEAN)), this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.WEB_REQUEST_METHOD</code>.
     */
    val WEB_REQUEST_METHOD: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("WEB_REQUEST_METHOD"), SQLDataType.VARCHAR(16), this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.WEB_REQUEST_URL</code>.
     */
    val WEB_REQUEST_URL: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("WEB_REQUEST_URL"), SQLDataType.CLOB, this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.WEB_REQUEST_HEADERS</code>.
     */
    val WEB_REQUEST_HEADERS: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("WEB_REQUEST_HEADERS"), SQLDataType.CLOB, this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.WEB_REQUEST_BODY</code>.
     */
    val WEB_REQUEST_BODY: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("WEB_REQUEST_BODY"), SQLDataType.CLOB, this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.WEB_REQUEST_TIMEOUT_SECONDS</code>.
     */
    val WEB_REQUEST_TIMEOUT_SECONDS: TableField<AutomationDefinitionRecord, Int?> = createField(DSL.name("WEB_REQUEST_TIMEOUT_SECONDS"), SQLDataType.INTEGER, this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.GAME_COMMAND</code>.
     */
    val GAME_COMMAND: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("GAME_COMMAND"), SQLDataType.CLOB, this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.RETRY_STRATEGY</code>.
     */
    val RETRY_STRATEGY: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("RETRY_STRATEGY"), SQLDataType.VARCHAR(32).nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.RETRY_MAX_RETRIES</code>.
     */
    val RETRY_MAX_RETRIES: TableField<AutomationDefinitionRecord, Int?> = createField(DSL.name("RETRY_MAX_RETRIES"), SQLDataType.INTEGER.nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.RETRY_DELAY_SECONDS</code>.
     */
    val RETRY_DELAY_SECONDS: TableField<AutomationDefinitionRecord, Int?> = createField(DSL.name("RETRY_DELAY_SECONDS"), SQLDataType.INTEGER.nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.RETRY_MAX_DELAY_SECONDS</code>.
     */
    val RETRY_MAX_DELAY_SECONDS: TableField<AutomationDefinitionRecord, Int?> = createField(DSL.name("RETRY_MAX_DELAY_SECONDS"), SQLDataType.INTEGER, this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.CATCH_UP_MODE</code>.
     */
    val CATCH_UP_MODE: TableField<AutomationDefinitionRecord, String?> = createField(DSL.name("CATCH_UP_MODE"), SQLDataType.VARCHAR(32).nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.CATCH_UP_MAX_STARTUP_RUNS</code>.
     */
    val CATCH_UP_MAX_STARTUP_RUNS: TableField<AutomationDefinitionRecord, Int?> = createField(DSL.name("CATCH_UP_MAX_STARTUP_RUNS"), SQLDataType.INTEGER.nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.LAST_SCHEDULED_AT</code>.
     */
    val LAST_SCHEDULED_AT: TableField<AutomationDefinitionRecord, Long?> = createField(DSL.name("LAST_SCHEDULED_AT"), SQLDataType.BIGINT, this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.LAST_ATTEMPTED_AT</code>.
     */
    val LAST_ATTEMPTED_AT: TableField<AutomationDefinitionRecord, Long?> = createField(DSL.name("LAST_ATTEMPTED_AT"), SQLDataType.BIGINT, this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.LAST_SUCCEEDED_AT</code>.
     */
    val LAST_SUCCEEDED_AT: TableField<AutomationDefinitionRecord, Long?> = createField(DSL.name("LAST_SUCCEEDED_AT"), SQLDataType.BIGINT, this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.CREATED_AT</code>.
     */
    val CREATED_AT: TableField<AutomationDefinitionRecord, Long?> = createField(DSL.name("CREATED_AT"), SQLDataType.BIGINT.nullable(false), this, "")

    /**
     * The column <code>AUTOMATION_DEFINITION.UPDATED_AT</code>.
     */
    val UPDATED_AT: TableField<AutomationDefinitionRecord, Long?> = createField(DSL.name("UPDATED_AT"), SQLDataType.BIGINT.nullable(false), this, "")

    /**
     * Used by the `as` and rename methods. Path, parameters and filter are all left null.
     */
    private constructor(alias: Name, aliased: Table<AutomationDefinitionRecord>?): this(alias, null, null, null, aliased, null, null)
    /**
     * Carries table parameters with no path or filter condition.
     */
    private constructor(alias: Name, aliased: Table<AutomationDefinitionRecord>?, parameters: Array<Field<*>?>?): this(alias, null, null, null, aliased, parameters, null)
    /**
     * Used by where to attach a filter condition, which turns the reference into an inline derived
     * table.
     */
    private constructor(alias: Name, aliased: Table<AutomationDefinitionRecord>?, where: Condition?): this(alias, null, null, null, aliased, null, where)

    /**
     * Create an aliased <code>AUTOMATION_DEFINITION</code> table reference
     */
    constructor(alias: String): this(DSL.name(alias))

    /**
     * Create an aliased <code>AUTOMATION_DEFINITION</code> table reference
     */
    constructor(alias: Name): this(alias, null)

    /**
     * Create a <code>AUTOMATION_DEFINITION</code> table reference
     */
    constructor(): this(DSL.name("AUTOMATION_DEFINITION"), null)
    /**
     * An aliased reference reports no schema, so it is addressed by its alias name alone.
     */
    override fun getSchema(): Schema? = if (aliased()) null else DefaultSchema.DEFAULT_SCHEMA

    override fun getIndexes(): List<Index> = listOf(AUTOMATION_DEFINITION_NAME_IDX)

    override fun getPrimaryKey(): UniqueKey<AutomationDefinitionRecord> = CONSTRAINT_C1

    /**
     * Passing this as aliased keeps the link to the base table, so aliased() becomes true and
     * getSchema returns null.
     */
    override fun `as`(alias: String): AutomationDefinition = AutomationDefinition(DSL.name(alias), this)
    override fun `as`(alias: Name): AutomationDefinition = AutomationDefinition(alias, this)
    /**
     * Only the other table's qualified name is used as the alias. Its columns and record type are
     * ignored.
     */
    override fun `as`(alias: Table<*>): AutomationDefinition = AutomationDefinition(alias.qualifiedName, this)

    /**
     * Rename this table
     */
    override fun rename(name: String): AutomationDefinition = AutomationDefinition(DSL.name(name), null)

    /**
     * Rename this table
     */
    override fun rename(name: Name): AutomationDefinition = AutomationDefinition(name, null)

    /**
     * Rename this table
     */
    override fun rename(name: Table<*>): AutomationDefinition = AutomationDefinition(name.qualifiedName, null)

    /**
     * Create an inline derived table from this table
     */
    override fun where(condition: Condition?): AutomationDefinition = AutomationDefinition(qualifiedName, if (aliased()) this else null, Internal.condition(this, condition))

    /**
     * Create an inline derived table from this table
     */
    override fun where(conditions: Collection<Condition>): AutomationDefinition = where(DSL.and(conditions))

    /**
     * Create an inline derived table from this table
     */
    override fun where(vararg conditions: Condition): AutomationDefinition = where(DSL.and(*conditions))

    /**
     * Create an inline derived table from this table
     */
    override fun where(condition: Field<Boolean?>?): AutomationDefinition = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: SQL): AutomationDefinition = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: String): AutomationDefinition = where(DSL.condition(condition))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: String, vararg binds: Any?): AutomationDefinition = where(DSL.condition(condition, *binds))

    /**
     * Create an inline derived table from this table
     */
    @PlainSQL override fun where(condition: String, vararg parts: QueryPart): AutomationDefinition = where(DSL.condition(condition, *parts))

    /**
     * Create an inline derived table from this table
     */
    override fun whereExists(select: TableLike<*>): AutomationDefinition = where(DSL.exists(select))

    /**
     * Create an inline derived table from this table
     */
    override fun whereNotExists(select: TableLike<*>): AutomationDefinition = where(DSL.notExists(select))
}
