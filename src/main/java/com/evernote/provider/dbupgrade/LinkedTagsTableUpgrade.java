/*
 * Rebuilds the linked tags table in SQLite to its current layout. Both public entry points go
 * through the private createTable, which builds the table and its linked notebook index for a
 * given schema version. upgrade builds a copy under a temporary name, fills it through
 * migrateRows, then drops the old table and renames the copy into its place. migrateRows copies
 * every row, then folds the rows of each tag that sit in linked notebooks of the account's
 * business into a single row. Versions that a switch does not list throw a RuntimeException.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.AccountInfo2;
import com.evernote.util.AccountUtils;

import java.util.HashSet;

public final class LinkedTagsTableUpgrade {

    /**
     * Creates the table in its current layout for a fresh database; 153 selects the same schema as
     * 86 in the private createTable.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "linked_tags_table", 153);
    }

    /**
     * Fills newTable from the existing table. Only old version 86 is handled, and any other value
     * throws before anything is written.
     */
    private static void migrateRows(SQLiteDatabase db, String newTable, int oldVersion) {
        String tableName = "linked_tags_table";
        switch (oldVersion) {
            case 86:
                // Copy rows
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO ");
                sb.append(newTable);
                sb.append(" SELECT ");
                // INSERT ... SELECT matches columns by position, so this list must follow the new
                // table's column order, with id_type set to 0 for every copied row.
                sb.append("guid").append(", ");
                sb.append("parent_guid").append(", ");
                sb.append("name").append(", ");
                sb.append("usn").append(", ");
                sb.append("dirty").append(", ");
                sb.append("linked_notebook_guid").append(", ");
                sb.append("0").append(" AS ");
                sb.append("id_type");
                sb.append(" FROM ");
                sb.append(tableName);
                db.execSQL(sb.toString());

                // When there is no account info, the plain copy is the whole migration and the
                // business pass below is skipped.
                final AccountInfo2 account = AccountUtils.accountManager().getAccount().getAccountInfo();
                if (account != null) {
                    final int biz = account.getBusinessId();

                    // Both columns are qualified with the new table's name because
                    // linked_notebooks also has a guid column, which would make a bare guid
                    // ambiguous in the join.
                    String[] projection = {
                        newTable + "." + "guid",
                        newTable + "." + "linked_notebook_guid"
                    };
                    // Holds the guids already rekeyed in this pass; a guid found here again marks
                    // a duplicate row for the same business.
                    HashSet<String> guids = new HashSet<>();
                    int guidColumn = 0;
                    int linkedNbColumn = 1;
                    Cursor cursor = null;
                    try {
                        // Selects only the tag rows whose linked notebook belongs to the account's
                        // business.
                        cursor = db.query(newTable + " JOIN " + "linked_notebooks"
                                + " ON " + newTable + "." + "linked_notebook_guid"
                                + "=" + "linked_notebooks" + "." + "guid",
                            projection,
                            "linked_notebooks" + "." + "business_id" + "=?",
                            new String[]{String.valueOf(biz)},
                            null /*groupBy*/,
                            null /*having*/,
                            null /*sortOrder*/
                        );

                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                // The first row of a guid is rekeyed from its notebook guid to the
                                // business id, with id_type 1. Later rows of the same guid are
                                // deleted rather than rekeyed, because rekeying them would give a
                                // second (guid, business id) key. Example: tag g in notebooks A
                                // and B of business 7 ends as one row (g, 7) with id_type 1.
                                if (!guids.contains(cursor.getString(guidColumn))) {
                                    ContentValues v = new ContentValues();
                                    v.put("id_type", 1);
                                    v.put("linked_notebook_guid", biz);
                                    // The filter matches both the guid and the old notebook guid,
                                    // so only this one row changes and not the same tag in a
                                    // notebook of another business.
                                    db.update(newTable, v,
                                        "guid" + "=?" + " AND " + "linked_notebook_guid" + "=?",
                                        new String[]{
                                            cursor.getString(guidColumn),
                                            cursor.getString(linkedNbColumn)
                                        });
                                    guids.add(cursor.getString(guidColumn));
                                } else {
                                    db.delete(newTable,
                                        "guid" + "=?" + " AND " + "linked_notebook_guid" + "=?",
                                        new String[]{
                                            cursor.getString(guidColumn),
                                            cursor.getString(linkedNbColumn)
                                        });
                                }

                            } while (cursor.moveToNext());
                        }
                    } finally {
                        // Closed in finally, so the cursor is released even when an update or
                        // delete throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                break;
            default:
                throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * Only version 86 completes. Version 153 passes createTable but throws from migrateRows, and
     * any other value throws from createTable. Either way the throw comes before the old table is
     * dropped, so its rows stay in place.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {

        // The temporary name is fixed. A table left behind by an interrupted earlier run is reused
        // by createTable's IF NOT EXISTS instead of being recreated, which is why it must be
        // emptied next.
        String tmpTable = "linked_tags_table" + "_new";

        //create the updated table with tmp table name
        createTable(db, tmpTable, oldVersion);

        //Clearing the tmp table in case when the previous upgrade attempt failed
        db.execSQL("DELETE FROM " + tmpTable + ";");

        //upgrade it with data from the existing table
        migrateRows(db, tmpTable, oldVersion);

        //drop old table
        db.execSQL("DROP TABLE " + "linked_tags_table");

        //rename to old table name
        db.execSQL("ALTER TABLE " + tmpTable + " RENAME TO " + "linked_tags_table");
    }

    /**
     * Builds the table under tableName, plus its index. Versions 153 and 86 share one layout,
     * whose primary key (guid, linked_notebook_guid) lets one tag have a row for each linked
     * notebook.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion)
        throws SQLException {
        StringBuilder sb;
        switch (oldVersion) {
            case 153:
            case 86:
                sb = new StringBuilder();
                sb.append("CREATE TABLE IF NOT EXISTS ");
                sb.append(tableName);
                sb.append(" (");
                sb.append("guid").append(" VARCHAR(36),");
                sb.append("parent_guid").append(" VARCHAR(36),");
                sb.append("name").append(" VARCHAR(100) NOT NULL,");
                sb.append("usn").append(" INTEGER NOT NULL,");
                sb.append("dirty").append(" INTEGER NOT NULL,");
                sb.append("linked_notebook_guid").append(" VARCHAR(36),");
                sb.append("id_type").append(" INTEGER DEFAULT 0,");
                sb.append("PRIMARY KEY (");
                sb.append("guid").append(",");
                sb.append("linked_notebook_guid").append("));");
                db.execSQL(sb.toString());

                // Index names are database-wide in SQLite, and this one is fixed whatever
                // tableName is. An index of that name on the old table is therefore dropped first;
                // otherwise IF NOT EXISTS would skip creating it on the new table, and dropping
                // the old table would lose it.
                db.execSQL("DROP INDEX IF EXISTS "
                    + "linked_tags_table"
                    + "_linked_notebook_guid");

                sb = new StringBuilder();
                sb.append("CREATE INDEX IF NOT EXISTS ");
                sb.append("linked_tags_table");
                sb.append("_linked_notebook_guid ON ");
                sb.append(tableName);
                sb.append(" (");
                sb.append("linked_notebook_guid").append(");");
                db.execSQL(sb.toString());

                break;
            default:
                throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }
}
