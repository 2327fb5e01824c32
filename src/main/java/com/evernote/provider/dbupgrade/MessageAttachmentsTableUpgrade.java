/*
 * Creates and rebuilds the message attachments table, with an index on message and thread ids.
 * upgrade builds the new layout under a temporary name, calls migrateRows and drops the old table.
 * It then renames the copy and calls createTable again on the real name to restore the index.
 * Versions other than 153 and 97 throw.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageAttachmentsTableUpgrade {
    /**
     * Real table name; the temporary copy appends _new to it.
     */
    private static final String TABLE_NAME = "message_attachments";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 153);
    }

    /**
     * The index has a fixed name. When the old table already carries it, the create on the
     * temporary table skips the index, and dropping the old table removes it. The final
     * createTable on the real name leaves the existing table alone through IF NOT EXISTS and only
     * rebuilds the index.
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

        //recreate the index, which was dropped together with the old table
        createTable(db, TABLE_NAME, oldVersion);
    }

    private static void migrateRows(SQLiteDatabase db, String newTable, int oldVersion) {
    }

	/**
	 * Creates the real table with the layout of the given version, which must be 153 or 97.
	 */
	public static void createTable(SQLiteDatabase db, int oldVersion) throws SQLException {
		String tableName = "message_attachments";
        createTable(db, tableName, oldVersion);
	}
	
    /**
     * Both listed versions share this layout; id is declared INTEGER PRIMARY KEY, which in SQLite
     * makes it an alias for the rowid.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        StringBuilder sql = new StringBuilder();

        switch (oldVersion) {
            case 153:
            case 97:
                sql.append("CREATE TABLE IF NOT EXISTS ");
                sql.append(tableName);
                sql.append(" (");
                sql.append("id").append(" INTEGER PRIMARY KEY,");
                sql.append("guid").append(" VARCHAR(36),");
                sql.append("message_id").append(" INTEGER NOT NULL,");
                sql.append("message_thread_id").append(" INTEGER NOT NULL,");

                sql.append("ordering").append(" INTEGER NOT NULL,");
                sql.append("shard_id").append(" TEXT,");
                sql.append("type").append(" INTEGER NOT NULL,");
                sql.append("title").append(" TEXT,");

                sql.append("user_id").append(" INTEGER NOT NULL,");
                sql.append("note_store_url").append(" TEXT,");
                sql.append("web_prefix_url").append(" TEXT,");
                sql.append("snippet").append(" TEXT");
                sql.append(");");
                db.execSQL(sql.toString());


                // Composite index that SQLite can use for filters on message_id alone or on
                // message_id together with message_thread_id.
                db.execSQL("CREATE INDEX IF NOT EXISTS message_attachment_idx ON " + tableName
                        + "(" + "message_id" + ", "
                        + "message_thread_id" + ");");

                break;
            default:
                throw new RuntimeException("Please write the upgrade routine for version:"
                        + oldVersion);
        }
    }

}
