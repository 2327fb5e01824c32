/*
 * Creates and rebuilds the message threads table, whose layout differs between schema versions.
 * The private createTable builds one of two layouts, each with an index on the original outbound
 * thread id: 153 and 105 add name, group_thread and event_id to the 97 layout. upgrade creates the
 * current layout under a temporary name, fills it through migrateRows, then drops the old table
 * and renames the copy. migrateRows derives group_thread from the participants table, so that
 * table must exist when it runs.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageThreadsTableUpgrade {
    private static final String TABLE_NAME = "message_threads";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 153);
    }

    /**
     * Copies every thread from the existing table into newTable. Only version 105 is handled, and
     * any other value throws before a row is copied.
     */
    private static void migrateRows(SQLiteDatabase db, String newTable, int oldVersion) {
        String tableName = "message_threads";
        switch (oldVersion) {
            case 105:
                // Copy rows
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO ");
                sb.append(newTable);
                sb.append(" SELECT ");
                // INSERT ... SELECT is positional, so these eleven expressions must follow the new
                // table's column order exactly. Only the first seven columns and
                // original_outbound_thread_id are read from the old table.
                sb.append("message_thread_id").append(", ");
                sb.append("snippet").append(", ");
                sb.append("max_message_id").append(", ");
                sb.append("last_read_message_id").append(", ");
                sb.append("max_deleted_message_id").append(", ");
                sb.append("local_last_read_message_id").append(", ");
                sb.append("local_max_deleted_message_id").append(", ");

                // name has no source column and starts out NULL.
                sb.append(" NULL AS ").append("name").append(", ");

                // This correlated subquery counts, for each old row, the participant rows with the
                // same thread id, and sets group_thread to 1 only when the count is above two.
                // Example: three participants give 1, two give 0, and a thread with no participant
                // rows gives 0.
                sb.append(" (CASE WHEN (SELECT COUNT(*) FROM ");
                sb.append("message_thread_participants");
                sb.append(" WHERE ");
                sb.append("message_thread_participants");
                sb.append(".").append("message_thread_id");
                sb.append("=");
                // message_threads here names the table being read, which still has that name while
                // the copy is called message_threads_new.
                sb.append("message_threads");
                sb.append(".").append("message_thread_id");
                sb.append(") > 2 ");
                sb.append(" THEN 1 ELSE 0 END) AS ");
                sb.append("group_thread").append(", ");

                // event_id starts at 0 for every migrated thread, the same value as the column
                // default.
                sb.append(" 0 AS ");
                sb.append("event_id").append(", ");

                sb.append("original_outbound_thread_id");
                sb.append(" FROM ");
                sb.append(tableName);
                db.execSQL(sb.toString());

                break;
            default:
                throw new RuntimeException("Please write the upgrade routine for version:"
                        + oldVersion);
        }
    }

    /**
     * Only version 105 completes. Versions 153 and 97 pass createTable but throw from migrateRows,
     * and other values throw from createTable; in each case the old table is still in place. The
     * index is built on the temporary table after its namesake is dropped, and SQLite keeps it
     * with the table through the rename.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tmpTable = TABLE_NAME + "_new";
        //create the updated table with tmp table name
        createTable(db, tmpTable, oldVersion);

        //Clearing the tmp table in case when the previous upgrade attempt failed
        db.execSQL("DELETE FROM " + tmpTable + ";");

        //upgrade it with data from the existing table
        migrateRows(db, tmpTable, oldVersion);

        //drop old table
        db.execSQL("DROP TABLE " + TABLE_NAME);

        //rename to old table name
        db.execSQL("ALTER TABLE " + tmpTable + " RENAME TO " + TABLE_NAME);
    }

    /**
     * Creates the real table with the layout of the given version, which must be 153, 105 or 97.
     * Version 97 gives the older layout without name, group_thread and event_id.
     */
    public static void createTable(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tableName = "message_threads";
        createTable(db, tableName, oldVersion);
    }

    /**
     * Each case drops and rebuilds the same fixed-name index, so the index ends up on whichever
     * table tableName names. Versions 153 and 105 produce identical statements.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        StringBuilder sql;
        switch (oldVersion) {
            case 153:
                sql = new StringBuilder();
                sql.append("CREATE TABLE IF NOT EXISTS ");
                sql.append(tableName);
                sql.append(" (");
                sql.append("message_thread_id");
                sql.append(" INTEGER PRIMARY KEY,");
                sql.append("snippet");
                sql.append(" TEXT,");
                sql.append("max_message_id");
                sql.append(" INTEGER,");
                sql.append("last_read_message_id");
                sql.append(" INTEGER,");
                sql.append("max_deleted_message_id");
                sql.append(" INTEGER,");
                sql.append("local_last_read_message_id");
                sql.append(" INTEGER,");
                sql.append("local_max_deleted_message_id");
                sql.append(" INTEGER,");
                sql.append("name");
                sql.append(" VARCHAR(100),");
                sql.append("group_thread");
                // group_thread and event_id fall back to 0 for rows inserted without them.
                sql.append(" INTEGER DEFAULT 0,");
                sql.append("event_id");
                sql.append(" INTEGER DEFAULT 0,");
                sql.append("original_outbound_thread_id");
                sql.append(" INTEGER);");
                db.execSQL(sql.toString());

                // Index names are shared across the database, so an existing one, possibly on the
                // old table, is dropped first so that CREATE INDEX IF NOT EXISTS attaches the
                // index to tableName.
                db.execSQL("DROP INDEX IF EXISTS " +
                    "message_threads" +
                    "_" + "original_outbound_thread_id");

                sql = new StringBuilder();
                sql.append("CREATE INDEX IF NOT EXISTS ");
                sql.append("message_threads");
                sql.append("_" + "original_outbound_thread_id");
                sql.append(" ON ");
                sql.append(tableName);
                sql.append(" (");
                sql.append("original_outbound_thread_id");
                sql.append(");");
                db.execSQL(sql.toString());

                break;
            // Same layout and index as 153.
            case 105:
                sql = new StringBuilder();
                sql.append("CREATE TABLE IF NOT EXISTS ");
                sql.append(tableName);
                sql.append(" (");
                sql.append("message_thread_id");
                sql.append(" INTEGER PRIMARY KEY,");
                sql.append("snippet");
                sql.append(" TEXT,");
                sql.append("max_message_id");
                sql.append(" INTEGER,");
                sql.append("last_read_message_id");
                sql.append(" INTEGER,");
                sql.append("max_deleted_message_id");
                sql.append(" INTEGER,");
                sql.append("local_last_read_message_id");
                sql.append(" INTEGER,");
                sql.append("local_max_deleted_message_id");
                sql.append(" INTEGER,");
                sql.append("name");
                sql.append(" VARCHAR(100),");
                sql.append("group_thread");
                sql.append(" INTEGER DEFAULT 0,");
                sql.append("event_id");
                sql.append(" INTEGER DEFAULT 0,");
                sql.append("original_outbound_thread_id");
                sql.append(" INTEGER);");
                db.execSQL(sql.toString());

                db.execSQL("DROP INDEX IF EXISTS " +
                        "message_threads" +
                        "_" + "original_outbound_thread_id");

                sql = new StringBuilder();
                sql.append("CREATE INDEX IF NOT EXISTS ");
                sql.append("message_threads");
                sql.append("_" + "original_outbound_thread_id");
                sql.append(" ON ");
                sql.append(tableName);
                sql.append(" (");
                sql.append("original_outbound_thread_id");
                sql.append(");");
                db.execSQL(sql.toString());

                break;
            // Older layout: the same columns minus name, group_thread and event_id, still indexed
            // on original_outbound_thread_id.
            case 97:
                sql = new StringBuilder();
                sql.append("CREATE TABLE IF NOT EXISTS ");
                sql.append(tableName);
                sql.append(" (");

                sql.append("message_thread_id");
                sql.append(" INTEGER PRIMARY KEY,");

                sql.append("snippet");
                sql.append(" TEXT,");

                sql.append("max_message_id");
                sql.append(" INTEGER,");

                sql.append("last_read_message_id");
                sql.append(" INTEGER,");

                sql.append("max_deleted_message_id");
                sql.append(" INTEGER,");

                sql.append("local_last_read_message_id");
                sql.append(" INTEGER,");

                sql.append("local_max_deleted_message_id");
                sql.append(" INTEGER,");

                sql.append("original_outbound_thread_id");
                sql.append(" INTEGER);");
                db.execSQL(sql.toString());

                db.execSQL("DROP INDEX IF EXISTS "
                        + "message_threads" + "_" + "original_outbound_thread_id");

                sql = new StringBuilder();
                sql.append("CREATE INDEX IF NOT EXISTS ");
                sql.append("message_threads");
                sql.append("_" + "original_outbound_thread_id");
                sql.append(" ON ");
                sql.append(tableName);
                sql.append(" (");
                sql.append("original_outbound_thread_id");
                sql.append(");");
                db.execSQL(sql.toString());

                break;
            default:
                throw new RuntimeException("Please write the upgrade routine for version:"
                        + oldVersion);
        }
    }
}
