/*
 * Creates the table of notes shared with recipients, keyed by note guid and recipient, together
 * with its recipient index. The versionless createTable builds the version 153 layout under the
 * final name, and the versioned overload builds another version's layout there. upgrade builds a
 * temporary table, clears it, calls migrateRows, drops the old table and renames the temporary one
 * into its place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SharedNotesTableUpgrade
{
    private static final String TABLE_NAME = "shared_notes";

    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {}

    private static void createTable(SQLiteDatabase database, final String str, int version) throws SQLException {
        // Only 153 and 97 are accepted, and both build the same layout. Any other version throws
        // before anything is created.
        if (version != 153) {
            if (version == 97) {
                database.execSQL("CREATE TABLE IF NOT EXISTS " + str + " (" + "note_guid" + "  VARCHAR(36) NOT NULL,"
                        + "user_id" + " INTEGER NOT NULL," + "recipient_identity" + " INTEGER NOT NULL,"
                        + "privilege" + " INTEGER NOT NULL,PRIMARY KEY (" + "note_guid" + ","
                        + "recipient_identity" + "));");
                // Index names are unique across the whole database, so the index of this name on
                // the old table is dropped before it is recreated on the table being built. After
                // the rename, the index stays with that table.
                database.execSQL("DROP INDEX IF EXISTS shared_notes_recipient_identity");
                database.execSQL("CREATE INDEX IF NOT EXISTS shared_notes_recipient_identity ON " + str + " (recipient_identity);");
            } else {
                throw new RuntimeException("Please write the upgrade routine for version:" + version);
            }
        } else {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + str + " (" + "note_guid" + "  VARCHAR(36) NOT NULL,"
                    + "user_id" + " INTEGER NOT NULL," + "recipient_identity" + " INTEGER NOT NULL,"
                    + "privilege" + " INTEGER NOT NULL,PRIMARY KEY (" + "note_guid" + ","
                    + "recipient_identity" + "));");
            database.execSQL("DROP INDEX IF EXISTS shared_notes_recipient_identity");
            database.execSQL("CREATE INDEX IF NOT EXISTS shared_notes_recipient_identity ON "+ str +" (recipient_identity);");
        }

    }

    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, "shared_notes", 153);
    }

    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        // An unknown version throws here, before the DROP, so shared_notes is left intact.
        createTable(database, "shared_notes_new", version);
        database.execSQL("DELETE FROM shared_notes_new;");
        migrateRows(database, "shared_notes_new", version);
        database.execSQL("DROP TABLE shared_notes");
        database.execSQL("ALTER TABLE shared_notes_new RENAME TO shared_notes");
    }

    public static void createTable(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, "shared_notes", version);
    }

}
