/*
 * Creates and migrates the SQLite table task_rule, whose rows point at a task and a task group
 * through 36-character GUID columns. Both entry points go through the three-argument createTable.
 * It rejects versions below 136 and otherwise issues one CREATE TABLE IF NOT EXISTS with the full
 * current column set. upgrade first makes sure the table exists. Then, only when the stored
 * version is exactly 151, it appends fourteen columns, one ALTER TABLE per column. Failures during
 * upgrade are logged and never reach the caller.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging2.Logger2;

public class TaskRuleTableUpgrade {

    static final Logger2 LOGGER = Logger2.forClass(TaskRuleTableUpgrade.class);

    /**
     * Fresh-install entry point. It passes 153, which clears the version check, so the full schema
     * is created when the table is missing and nothing changes when it exists.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "task_rule", 153);
    }

    /**
     * Runs one CREATE TABLE IF NOT EXISTS, so on a database that already has the table it is a
     * no-op, even if that table has fewer columns. Integer defaults are appended as Java ints. For
     * example, append(-1) yields DEFAULT (-1), so a row inserted without sync_state or dirty gets
     * -1 and 1.
     */
    private static void createTableIfNotExist(SQLiteDatabase db, String tableName) {
        LOGGER.info("Create task rule  table.", null);
        StringBuilder createTaskRuleSql = new StringBuilder();
        // strftime('%s','now') gives whole seconds since the Unix epoch, and *1000 turns them into
        // milliseconds. So created_time and client_update_time default to a value ending in 000;
        // for example, second 1700 becomes 1700000. rule_guide, ref_task_guid and
        // ref_task_group_guid are NOT NULL with no default, so every insert must supply them.
        createTaskRuleSql.append("CREATE TABLE IF NOT EXISTS ")
                .append(tableName).append(" (")
                .append("rule_guide").append(" VARCHAR (36) NOT NULL PRIMARY KEY,")
                .append("ref_task_guid").append(" VARCHAR (36) NOT NULL,")
                .append("ref_task_group_guid").append("  VARCHAR (36) NOT NULL,")
                .append("is_active").append(" INTEGER DEFAULT (")
                .append(0).append("),")
                .append("created_time").append(" INTEGER NOT NULL DEFAULT (strftime('%s', 'now')*1000),")
                .append("repeat_style").append(" INTEGER DEFAULT (")
                .append(0).append("),")
                .append("repeat_value").append(" VARCHAR (256),")
                .append("repeat_end_style").append(" INTEGER DEFAULT (")
                .append(0).append("),")
                .append("repeat_end_value").append(" VARCHAR (256),")
                .append("repeat_count").append(" INTEGER,")
                .append("sync_time").append(" INTEGER NOT NULL DEFAULT (0),")
                .append("sync_state").append(" INTEGER DEFAULT (")
                .append(-1).append(") NOT NULL,")
                .append("dirty").append(" INTEGER DEFAULT (")
                .append(1).append(") NOT NULL,")
                .append("client_update_time").append(" INTEGER NOT NULL DEFAULT (strftime('%s', 'now')*1000),")
                .append("copied_date").append(" INTEGER DEFAULT (-1) NOT NULL,")
                .append("rfc_time_zone").append(" VARCHAR (36),")
                .append("rfc_ex_rule").append(" VARCHAR (36),")
                .append("rfc_ex_date").append(" VARCHAR (255),")
                .append("rfc_rdate").append(" VARCHAR (255),")
                .append("rfc_rule").append(" VARCHAR (36),")
                .append("rfc_repeat_extra").append(" VARCHAR (36),")
                .append("rfc_repeat_style").append(" INTEGER DEFAULT (")
                .append(0).append(") NOT NULL,")
                .append("rfc_original_start_date").append(" INTEGER NOT NULL DEFAULT (0),")
                .append("rfc_start_date").append(" INTEGER NOT NULL DEFAULT (0),")
                .append("rfc_is_deleted").append(" INTEGER DEFAULT (")
                .append(0).append(") NOT NULL,")
                .append("is_rfc_source").append(" INTEGER NOT NULL DEFAULT (0),")
                .append("is_converted_by_rfc_client").append(" INTEGER NOT NULL DEFAULT (0),")
                .append("basic_prop_json").append(" VARCHAR (255),")
                .append("count_in_paywall").append(" INTEGER DEFAULT (0) NOT NULL")
                .append(");");
        String createTaskRuleTableSql = createTaskRuleSql.toString();
        // The statement is logged before it runs, so the log holds the exact schema even when
        // execSQL then fails.
        LOGGER.info("create task rule table sql:" + createTaskRuleTableSql, null);
        db.execSQL(createTaskRuleTableSql);
    }

    /**
     * Migration entry point, called with the version the database had. Any Exception is logged and
     * swallowed, so the method never throws despite its signature. This includes the
     * RuntimeException from createTable for a version below 136 and an SQLException from any
     * statement. For any version other than 151, the only effect is creating the table if it is
     * missing.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        try {
            // Runs before the ALTERs so the table exists. If it was just created here, it already
            // has every column, so the first ADD COLUMN fails on a duplicate name and the catch
            // skips the rest.
            createTable(db, "task_rule", oldVersion);
            // Exact match only: 150 or 152 skips every ALTER. SQLite's ADD COLUMN takes one column
            // per statement, hence fourteen separate statements. Their names and types match the
            // last fourteen columns in createTableIfNotExist, from rfc_time_zone to
            // count_in_paywall. A new column has to be added in both places for fresh and upgraded
            // tables to agree.
            if (oldVersion == 151) {
                StringBuilder alterTaskRuleTime = new StringBuilder();
                // update for rfc data
                alterTaskRuleTime
                        .append("ALTER TABLE ")
                        .append("task_rule")
                        .append(" ADD COLUMN ")
                        .append("rfc_time_zone")
                        .append(" VARCHAR (36);");
                // No transaction is opened here. A failure part-way skips the remaining ALTERs,
                // and the earlier ones stay unless a caller rolls back.
                db.execSQL(alterTaskRuleTime.toString());
                alterTaskRuleTime = new StringBuilder();
                alterTaskRuleTime
                        .append("ALTER TABLE ")
                        .append("task_rule")
                        .append(" ADD COLUMN ")
                        .append("rfc_ex_rule")
                        .append(" VARCHAR (36);");
                db.execSQL(alterTaskRuleTime.toString());
                alterTaskRuleTime = new StringBuilder();
                alterTaskRuleTime
                        .append("ALTER TABLE ")
                        .append("task_rule")
                        .append(" ADD COLUMN ")
                        .append("rfc_ex_date")
                        .append(" VARCHAR (255);");
                db.execSQL(alterTaskRuleTime.toString());
                alterTaskRuleTime = new StringBuilder();
                alterTaskRuleTime
                        .append("ALTER TABLE ")
                        .append("task_rule")
                        .append(" ADD COLUMN ")
                        .append("rfc_rdate")
                        .append(" VARCHAR (255);");
                db.execSQL(alterTaskRuleTime.toString());
                alterTaskRuleTime = new StringBuilder();
                alterTaskRuleTime
                        .append("ALTER TABLE ")
                        .append("task_rule")
                        .append(" ADD COLUMN ")
                        .append("rfc_rule")
                        .append(" VARCHAR (36);");
                db.execSQL(alterTaskRuleTime.toString());
                alterTaskRuleTime = new StringBuilder();
                alterTaskRuleTime
                        .append("ALTER TABLE ")
                        .append("task_rule")
                        .append(" ADD COLUMN ")
                        .append("rfc_repeat_extra")
                        .append(" VARCHAR (36);");
                db.execSQL(alterTaskRuleTime.toString());
                alterTaskRuleTime = new StringBuilder();
                // SQLite accepts NOT NULL in ADD COLUMN only together with a non-null default.
                // That is why each NOT NULL column added below also has DEFAULT (0), and existing
                // rows take that 0.
                alterTaskRuleTime
                        .append("ALTER TABLE ")
                        .append("task_rule")
                        .append(" ADD COLUMN ")
                        .append("rfc_repeat_style")
                        .append(" INTEGER DEFAULT (")
                        .append(0).append(") NOT NULL;");
                db.execSQL(alterTaskRuleTime.toString());
                alterTaskRuleTime = new StringBuilder();
                alterTaskRuleTime
                        .append("ALTER TABLE ")
                        .append("task_rule")
                        .append(" ADD COLUMN ")
                        .append("rfc_original_start_date")
                        .append(" INTEGER NOT NULL DEFAULT (0);");
                db.execSQL(alterTaskRuleTime.toString());
                alterTaskRuleTime = new StringBuilder();
                alterTaskRuleTime
                        .append("ALTER TABLE ")
                        .append("task_rule")
                        .append(" ADD COLUMN ")
                        .append("rfc_start_date")
                        .append(" INTEGER NOT NULL DEFAULT (0);");
                db.execSQL(alterTaskRuleTime.toString());
                alterTaskRuleTime = new StringBuilder();
                alterTaskRuleTime
                        .append("ALTER TABLE ")
                        .append("task_rule")
                        .append(" ADD COLUMN ")
                        .append("rfc_is_deleted")
                        .append(" INTEGER DEFAULT (")
                        .append(0).append(") NOT NULL;");
                db.execSQL(alterTaskRuleTime.toString());
                alterTaskRuleTime = new StringBuilder();
                alterTaskRuleTime
                        .append("ALTER TABLE ")
                        .append("task_rule")
                        .append(" ADD COLUMN ")
                        .append("is_rfc_source")
                        .append(" INTEGER NOT NULL DEFAULT (0);");
                db.execSQL(alterTaskRuleTime.toString());
                alterTaskRuleTime = new StringBuilder();
                alterTaskRuleTime
                        .append("ALTER TABLE ")
                        .append("task_rule")
                        .append(" ADD COLUMN ")
                        .append("is_converted_by_rfc_client")
                        .append(" INTEGER NOT NULL DEFAULT (0);");
                db.execSQL(alterTaskRuleTime.toString());
                alterTaskRuleTime = new StringBuilder();
                alterTaskRuleTime
                        .append("ALTER TABLE ")
                        .append("task_rule")
                        .append(" ADD COLUMN ")
                        .append("basic_prop_json")
                        .append(" VARCHAR (255);");
                db.execSQL(alterTaskRuleTime.toString());
                alterTaskRuleTime = new StringBuilder();
                alterTaskRuleTime
                        .append("ALTER TABLE ")
                        .append("task_rule")
                        .append(" ADD COLUMN ")
                        .append("count_in_paywall")
                        .append(" INTEGER DEFAULT (0) NOT NULL;");
                db.execSQL(alterTaskRuleTime.toString());
            }
        } catch (Exception e) {
            LOGGER.error(e, null);
        }
    }

    /**
     * Version gate shared by both entry points. For example, 120 throws RuntimeException before
     * any SQL runs, and 136 creates the table. tableName goes into the SQL unquoted, so it must be
     * a plain identifier.
     */
    public static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version < 136) {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
        createTableIfNotExist(db, tableName);
    }
}
