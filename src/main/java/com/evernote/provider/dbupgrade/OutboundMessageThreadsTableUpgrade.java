/*
 * Creates the outbound_message_threads table in one of four layouts and rebuilds it when the
 * schema moves on. createTable(db) uses version 153. upgrade builds outbound_message_threads_new
 * in the target version's layout, empties it and fills it from the live table through migrateRows,
 * then drops the old table and renames the new one. Version 97 holds only id, 98 adds fail_type,
 * and 105 and 153 both put group_thread ahead of fail_type. migrateRows handles targets 98 and
 * 105; upgrading to 97, 153 or an unknown version throws.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * THIS IS A RECORD OF HOW TO UPGRADE THE
 * OUTBOUND_MESSAGE_THREADS TABLE.
 */
public class OutboundMessageThreadsTableUpgrade {

    private static final String TABLE_NAME = "outbound_message_threads";

    public static void createTable(final SQLiteDatabase db) throws SQLException {

        final int version = 153;

        createTable(db, TABLE_NAME, version);
    }

    public static void upgrade(final SQLiteDatabase db, final int currentVersion) throws SQLException {

        final String tableName = "outbound_message_threads_new";

        // Throws for an unknown version before touching the live table; a version that createTable
        // knows but migrateRows doesn't still throws, after the new table is built.
        createTable(db, tableName, currentVersion);
        // CREATE TABLE IF NOT EXISTS may keep rows from an earlier run in the _new table; clearing
        // it avoids id collisions when ids are copied across.
        db.execSQL("DELETE FROM " + tableName + ";");
        migrateRows(db, tableName, currentVersion);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + TABLE_NAME);
    }

    public static void createTable(final SQLiteDatabase db, final int version)
            throws SQLException {

        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(final SQLiteDatabase db, final String tableName,
                                    final int version) throws SQLException {


        // Same layout as version 105 below; a new install gets it through createTable(db).
        if (version == 153) {

            String msg = "CREATE TABLE IF NOT EXISTS " +
                    tableName +
                    " (" +
                    "id" +
                    " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "group_thread" +
                    " INTEGER DEFAULT 0, " +
                    "fail_type" +
                    " INTEGER DEFAULT 0);";
            db.execSQL(msg);

        } else if (version == 98) {

            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("id")
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append("fail_type")
                    .append(" INTEGER DEFAULT 0);");

            db.execSQL(sb.toString());

        } else if (version == 105) {

            String msg = "CREATE TABLE IF NOT EXISTS " +
                    tableName +
                    " (" +
                    "id" +
                    " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "group_thread" +
                    " INTEGER DEFAULT 0, " +
                    "fail_type" +
                    " INTEGER DEFAULT 0);";
            db.execSQL(msg);

        } else if (version == 97) {

            String msg = "CREATE TABLE IF NOT EXISTS " +
                    tableName +
                    " (" +
                    "id" +
                    " INTEGER PRIMARY KEY AUTOINCREMENT);";
            db.execSQL(msg);

        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(final SQLiteDatabase db, final String tableName,
                                    final int currentVersion) {

        String msg;

        // currentVersion names the target layout; every copy reads from outbound_message_threads
        // as it stands before the drop.
        switch (currentVersion) {

            case 98:
                // No column list, so the two values fill id and fail_type in order; only id is
                // read from the old table, and every copied thread gets fail_type 0.
                msg = "INSERT INTO " + tableName + " " +
                        "SELECT " +
                        "id" + ", " +
                        "0 AS " +
                        "fail_type" +
                        " FROM " + TABLE_NAME + ";";
                db.execSQL(msg);
                break;

            // group_thread becomes 1 when more than two outbound_thread_contacts rows point at the
            // thread: three contacts give 1, two give 0; fail_type is copied unchanged.
            case 105:
                // explicit column list, since the new table orders group_thread before fail_type
                msg = "INSERT INTO " + tableName + " (" +
                        "id" + ", " +
                        "fail_type" + ", " +
                        "group_thread" + ") " +
                        "SELECT " +
                        "id" + ", " +
                        "fail_type" +
                        ", " +
                        " (CASE WHEN (SELECT COUNT(*) FROM " +
                        "outbound_thread_contacts" +
                        " WHERE " +
                        "outbound_thread_contacts" +
                        "." +
                        "outbound_thread_id" +
                        "=" +
                        TABLE_NAME +
                        "." +
                        "id" +
                        ") > 2 " +
                        " THEN 1 ELSE 0 END) AS " +
                        "group_thread" +
                        " FROM " + TABLE_NAME + ";";
                db.execSQL(msg);
                break;

            default:
                // Targets 97 and 153 have layouts in createTable but no copy here, so they also
                // end up at this throw.
                throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
        }
    }
}
