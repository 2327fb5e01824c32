/*
 * Creates and upgrades the table pairing notebooks with the users they are shared with, indexed by
 * notebook guid. upgrade picks one step per schema version: 86 creates the first layout in place,
 * and 90 and 103 rebuild the table under a temporary name, copy rows across, drop the old table
 * and rename the copy. Version 101 deletes the signed-in account's own rows. The versionless
 * createTable builds the version 153 layout directly.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.Account2;
import com.evernote.util.AccountUtils;

import logging2.Logger2;

public class SharedNotebookTableUpgrade
{
    protected static final Logger2 LOGGER = Logger2.forClass(SharedNotebookTableUpgrade.class);
    /**
     * Version 86 keys on linked_notebook_guid and user_id, 90 replaces user_id with user_row_id,
     * and 103 and 153 rename the guid column to notebook_guid. Each layout also gets an index on
     * its guid column, and any other version throws.
     */
    private static void createTable(SQLiteDatabase database, final String str, int version) throws SQLException{
        if (version == 153) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + str + " (" + "notebook_guid" + " VARCHAR(36),"
                    + "user_row_id" + " TEXT,PRIMARY KEY (" + "notebook_guid" + ","
                    + "user_row_id" + "));");
            database.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_notebook_guid ON " + str + " (" + "notebook_guid" + ");");
        } else if (version == 86) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + str + " (linked_notebook_guid VARCHAR(36),user_id TEXT,PRIMARY KEY (linked_notebook_guid,user_id));");
            database.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_linked_notebook_guid ON " + str + " (linked_notebook_guid);");
        } else if (version == 90) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + str + " (linked_notebook_guid VARCHAR(36),"
                    + "user_row_id" + " TEXT,PRIMARY KEY (linked_notebook_guid,"
                    + "user_row_id" + "));");
            database.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_linked_notebook_guid ON " + str + " (linked_notebook_guid);");
        } else if (version == 103) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + str + " (" + "notebook_guid" + " VARCHAR(36),"
                    + "user_row_id" + " TEXT,PRIMARY KEY (" + "notebook_guid" + ","
                    + "user_row_id" + "));");
            database.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_notebook_guid ON " + str + " (" + "notebook_guid" + ");");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase database, String str, int i) {
        if (i == 90) {
            // Replaces each stored user_id with the rowid of the matching user_info row. The inner
            // join drops shared rows whose user has no user_info row.
            database.execSQL("INSERT INTO "+ str +" SELECT snb.linked_notebook_guid, ui.rowid FROM shared_nb snb INNER JOIN user_info ui ON snb.user_id=ui.user_id");
        } else if(i == 103) {
            // The copy is positional, so the old linked_notebook_guid lands in notebook_guid
            // because both layouts put the guid first and user_row_id second.
            database.execSQL("INSERT INTO "+ str +" SELECT  * FROM shared_nb");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + i);
        }
    }

    public static void upgrade(SQLiteDatabase database, int i) throws SQLException {
        String str = "shared_nb_new";
        // Version 86 has no earlier table to copy from, so it only creates shared_nb.
        if(i == 86) {
            createTable(database, "shared_nb", i);
        } else if(i == 90) {
            createTable(database, str, i);
            // Empties a leftover shared_nb_new, since CREATE TABLE IF NOT EXISTS keeps an existing
            // table along with its rows.
            database.execSQL("DELETE FROM " + str + ";");
            migrateRows(database, str, i);
            database.execSQL("DROP TABLE shared_nb");
            database.execSQL("ALTER TABLE shared_nb_new RENAME TO shared_nb");
        } else if(i == 101) {
            Account2 accountInfo = AccountUtils.accountManager().getAccount();
            LOGGER.debug("accountInfo not null, removing rows from SharedNotebookTable with current user's rowId", null);
            // Looks up the user_info row id of the current account's user. A result of -1 is
            // treated as no such row, and then nothing is deleted.
            long cursor = accountInfo.getSyncManager().getUserRowId(database, accountInfo.getUserId());
            if (cursor != -1) {
                // Removes the shared_nb rows by row id first, then the user's own user_info row by
                // user id.
                database.delete("shared_nb", "user_row_id = ?", new String[]{String.valueOf(cursor)});
                database.delete("user_info", "user_id = ?", new String[]{String.valueOf(accountInfo.getUserId())});
            }

        } else if(i == 103) {
            createTable(database, str, i);
            database.execSQL("DELETE FROM " + str + ";");
            migrateRows(database, str, i);
            database.execSQL("DROP TABLE shared_nb");
            database.execSQL("ALTER TABLE shared_nb_new RENAME TO shared_nb");
        }
    }

    public static void createTable(SQLiteDatabase database) throws SQLException{
        createTable(database, "shared_nb", 153);
    }

}
