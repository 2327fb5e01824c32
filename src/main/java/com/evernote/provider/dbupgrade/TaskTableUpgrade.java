/*
 * Creates and migrates the SQLite table task, whose rows are told apart by data_type. Rows with
 * data_type 1, including a seeded row with guid default, have their guid stored by data_type 0
 * rows in task_list_id. Creation runs in a fixed order: the table, then a trigger that copies a
 * data_type 1 row's new title into the rows pointing at it, then the default row if it is absent.
 * upgrade repeats that creation and then adds the columns for one version range. Table and trigger
 * use IF NOT EXISTS, and the default row is checked first, so repeated creation leaves existing
 * data as it is.
 */
package com.evernote.provider.dbupgrade;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.Evernote;
import com.obnevio.R;

import logging2.Logger2;

public class TaskTableUpgrade {

    /**
     * A fixed name, so CREATE TRIGGER IF NOT EXISTS sees an earlier copy and does not add a second
     * one.
     */
    private static final String TASK_LIST_NAME_TRIGGER_NAME = "task_list_name_trigger";

    static final Logger2 LOGGER = Logger2.forClass(TaskTableUpgrade.class);

    /**
     * Renaming a data_type 1 row whose guid is default to X sets task_list_title to X on every
     * data_type 0 row with task_list_id default. The trigger fires only on UPDATE of title, so a
     * newly inserted row must set task_list_title itself. The inner UPDATE changes only
     * task_list_title, so it does not fire the trigger again.
     */
    private static void addTrigger(SQLiteDatabase db) {
        LOGGER.info("Add trigger for task.", null);
        StringBuilder triggerSql = new StringBuilder();
        triggerSql.append("CREATE TRIGGER IF NOT EXISTS ");
        triggerSql.append(TASK_LIST_NAME_TRIGGER_NAME);
        triggerSql.append(" AFTER ");
        triggerSql.append("UPDATE OF ");
        triggerSql.append("title");
        triggerSql.append(" ON ");
        triggerSql.append("task");
        triggerSql.append(" FOR EACH ROW ");
        triggerSql.append("WHEN new.");
        triggerSql.append("data_type");
        triggerSql.append("==");
        triggerSql.append(1);
        triggerSql.append(" BEGIN ");
        triggerSql.append("UPDATE ").append("task").append(" SET ");
        triggerSql.append("task_list_title").append("=new.").append("title");
        triggerSql.append(" WHERE ").append("data_type").append("=").append(0);
        triggerSql.append(" AND ").append("task_list_id").append("=new.").append("guid");
        triggerSql.append("; END;");

        db.execSQL(triggerSql.toString());
    }

    /**
     * Fresh-install entry point. There is no version gate, and it installs the trigger and default
     * row as well as the table.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException{
        createTableIfNotExist(db, "task");
    }

    /**
     * tableName is used only in CREATE TABLE; addTrigger and insertDefaultTaskList always target
     * task, and both callers pass task. The trigger must follow the table because SQLite rejects a
     * trigger on a missing table, and the insert also needs the table.
     */
    private static void createTableIfNotExist(SQLiteDatabase db, String tableName) {
        LOGGER.info("Create task table.", null);
        StringBuilder createTaskTableSql = new StringBuilder();
        // A row inserted without these columns gets task_state 1, dirty 1 and special_list_type 1.
        // due_time, reminder_time, finished_time, sync_time and sync_state default to -1, and
        // parent_id defaults to an empty string. title and data_type have no default and must be
        // supplied.
        createTaskTableSql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
                .append("guid").append(" VARCHAR (36) NOT NULL PRIMARY KEY,")
                .append("task_list_id").append(" VARCHAR (36),")
                .append("task_list_title").append("  VARCHAR (100),")
                .append("parent_id").append(" VARCHAR (36) DEFAULT (''),")
                .append("title").append(" VARCHAR (100) NOT NULL,")
                .append("description").append(" VARCHAR (200),")
                .append("due_time").append(" INTEGER DEFAULT (-1),")
                .append("reminder_time").append(" INTEGER DEFAULT (-1),")
                .append("create_time").append(" INTEGER NOT NULL DEFAULT (strftime('%s', 'now')*1000),")
                .append("updated_time").append(" INTEGER NOT NULL DEFAULT (strftime('%s', 'now')*1000),")
                .append("task_state").append(" INTEGER DEFAULT (")
                .append(1).append("),")
                .append("finished_time").append(" INTEGER DEFAULT (-1),")
                .append("data_type").append(" INTEGER NOT NULL,")
                .append("sort_index").append(" INTEGER,")
                .append("sort_type").append(" INTEGER,")
                .append("sync_time").append(" INTEGER DEFAULT (-1) NOT NULL,")
                .append("sync_state").append(" INTEGER DEFAULT (")
                .append(-1).append(") NOT NULL,")
                .append("dirty").append(" INTEGER DEFAULT (")
                .append(1).append(") NOT NULL,")
                .append("active").append(" INTEGER DEFAULT (")
                .append(0).append(") NOT NULL,")
                .append("special_list_type").append(" INTEGER DEFAULT (")
                .append(1).append(") NOT NULL,")
                .append("important_level").append(" INTEGER DEFAULT (0) NOT NULL,")
                .append("reminder_type").append(" INTEGER,")
                .append("is_include_time_in_due_time").append(" INTEGER,")
                .append("rule_id").append(" VARCHAR (200),")
                .append("priority_level").append(" INTEGER DEFAULT (0),")
                .append("identify_in_rule_id").append(" VARCHAR (36),")
                .append("identify_in_rule_due_time").append(" INTEGER DEFAULT (-1),")
                .append("rfc_rule_guid").append(" VARCHAR (36),")
                .append("is_rfc_source").append(" INTEGER DEFAULT (0) NOT NULL,")
                .append("task_list_color").append(" INTEGER DEFAULT (0) NOT NULL")
                .append(");");

        String SQL_STR = createTaskTableSql.toString();
        db.execSQL(SQL_STR);

        addTrigger(db);
        insertDefaultTaskList(db);
    }

    /**
     * Inserts a row with guid default only when the count is 0, so repeated calls never collide on
     * the guid primary key. If the count query throws, only the message is logged and
     * hasDefaultList stays false, so the insert is still attempted. Try-with-resources closes the
     * cursor.
     */
    private static void insertDefaultTaskList(SQLiteDatabase db) {
        LOGGER.info("Create default task list.", null);
        boolean hasDefaultList = false;
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM task WHERE guid=\"default\"", null)) {
            cursor.moveToFirst();
            hasDefaultList = cursor.getInt(0) > 0;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), null);
        }
        if (!hasDefaultList) {
            // The new row gets the localized task_inbox string as title, create_time set to now in
            // milliseconds, and updated_time 0. data_type, dirty and special_list_type are 1, and
            // data_type 1 makes it a row the trigger watches.
            String insertSql = "INSERT INTO task (guid, title, create_time,updated_time, data_type, dirty, special_list_type"
                    + ") VALUES(\"default\", \"" + Evernote.getAppContext().getString(R.string.task_inbox)
                    + "\", " + System.currentTimeMillis() + ", " + 0 + ", " + 1 + ", " + 1 + ", " + 1 + ");";
            db.execSQL(insertSql);
        }
    }


    /**
     * Runs full creation first, so a database without the table ends up with the current schema,
     * trigger and default row. Then one else-if branch runs, chosen by oldVersion. 152 or higher
     * adds task_list_color; exactly 151 adds four columns; exactly 150 adds priority_level; 136 to
     * 149 adds three; below 136 adds nothing. For example, 151 adds identify_in_rule_id,
     * identify_in_rule_due_time, rfc_rule_guid and is_rfc_source, but not task_list_color.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        try {
            createTableIfNotExist(db, "task");
            if (oldVersion >= 152) {
                StringBuilder alterTaskTime = new StringBuilder();
                alterTaskTime
                        .append("ALTER TABLE ")
                        .append("task")
                        .append(" ADD COLUMN ")
                        .append("task_list_color")
                        .append(" INTEGER DEFAULT (0) NOT NULL;");
                db.execSQL(alterTaskTime.toString());
            } else if (oldVersion >= 151) {
                StringBuilder alterTaskTime = new StringBuilder();
                alterTaskTime
                        .append("ALTER TABLE ")
                        .append("task")
                        .append(" ADD COLUMN ")
                        .append("identify_in_rule_id")
                        .append(" VARCHAR (36);");

                db.execSQL(alterTaskTime.toString());
                alterTaskTime = new StringBuilder();
                alterTaskTime
                        .append("ALTER TABLE ")
                        .append("task")
                        .append(" ADD COLUMN ")
                        .append("identify_in_rule_due_time")
                        .append(" INTEGER DEFAULT (-1) NOT NULL;");

                // This NOT NULL column is allowed by SQLite because its default, -1, is non-null;
                // existing rows take -1.
                db.execSQL(alterTaskTime.toString());
                alterTaskTime = new StringBuilder();
                alterTaskTime
                        .append("ALTER TABLE ")
                        .append("task")
                        .append(" ADD COLUMN ")
                        .append("rfc_rule_guid")
                        .append(" VARCHAR (36);");

                db.execSQL(alterTaskTime.toString());
                alterTaskTime = new StringBuilder();
                alterTaskTime
                        .append("ALTER TABLE ")
                        .append("task")
                        .append(" ADD COLUMN ")
                        .append("is_rfc_source")
                        .append(" INTEGER DEFAULT (0) NOT NULL;");
                db.execSQL(alterTaskTime.toString());
            } else if (150 == oldVersion) {
                StringBuilder alterTaskTime = new StringBuilder();
                alterTaskTime
                        .append("ALTER TABLE ")
                        .append("task")
                        .append(" ADD COLUMN ")
                        .append("priority_level")
                        .append(" INTEGER;");

                db.execSQL(alterTaskTime.toString());
            } else if (oldVersion >= 136) {
                StringBuilder alterTaskTime = new StringBuilder();
                alterTaskTime
                        .append("ALTER TABLE ")
                        .append("task")
                        .append(" ADD COLUMN ")
                        .append("rule_id")
                        .append(" VARCHAR (36);");

                db.execSQL(alterTaskTime.toString());
                alterTaskTime = new StringBuilder();
                alterTaskTime
                        .append("ALTER TABLE ")
                        .append("task")
                        .append(" ADD COLUMN ")
                        .append("is_include_time_in_due_time")
                        .append(" INTEGER;");

                db.execSQL(alterTaskTime.toString());
                alterTaskTime = new StringBuilder();
                alterTaskTime
                        .append("ALTER TABLE ")
                        .append("task")
                        .append(" ADD COLUMN ")
                        .append("reminder_type")
                        .append(" INTEGER;");

                db.execSQL(alterTaskTime.toString());
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, for example adding a column that a freshly
            // created table already has. The branch's later ALTERs are skipped and the caller sees
            // no exception.
            LOGGER.error(e, null);
        }
    }
}
