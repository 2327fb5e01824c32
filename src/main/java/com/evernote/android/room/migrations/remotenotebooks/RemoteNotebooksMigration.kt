/*
 * Rebuilds the remote_notebooks table in place, inside one transaction, so its columns carry NOT
 * NULL constraints and defaults. First it cleans rows that would break those constraints. It then
 * renames the old table, creates the new one, copies the rows across and drops the old table. Last
 * it re-creates the indices and the two triggers that fill the name and stack grouping columns.
 * The shared trigger body looks up a group character for the first letter of share_name and stack,
 * falls back to that letter upper-cased, and stores a numeric value for each.
 */
package com.evernote.android.room.migrations.remotenotebooks

import androidx.sqlite.db.SupportSQLiteDatabase

object RemoteNotebooksMigration {

    // statements run by both name string group triggers
    private const val TRIGGER_STATEMENTS =
        "UPDATE remote_notebooks\n" +
            "SET name_string_group = (\n" +
            "        SELECT group_char\n" +
            "        FROM string_grouping_lookup\n" +
            "        WHERE start_char = substr(NEW.share_name, 1, 1)\n" +
            ")\n" +
            "WHERE remote_notebooks.guid = NEW.guid;\n" +
            "\n" +
            "UPDATE remote_notebooks\n" +
            "SET name_string_group = UPPER(substr(NEW.share_name, 1, 1))\n" +
            "WHERE (remote_notebooks.guid = NEW.guid AND name_string_group IS NULL);\n" +
            "\n" +
            "UPDATE remote_notebooks\n" +
            "SET name_num_val = NEW.share_name * 1\n" +
            "WHERE remote_notebooks.guid = NEW.guid;\n" +
            "\n" +
            "UPDATE remote_notebooks\n" +
            "SET stack_num_val = NEW.stack * 1\n" +
            "WHERE remote_notebooks.guid = NEW.guid;\n" +
            "\n" +
            "UPDATE remote_notebooks\n" +
            "SET stack_string_group = (\n" +
            "        SELECT group_char\n" +
            "        FROM string_grouping_lookup\n" +
            "        WHERE start_char = substr(NEW.stack, 1, 1)\n" +
            ")\n" +
            "WHERE remote_notebooks.guid = NEW.guid;\n" +
            "\n" +
            "UPDATE remote_notebooks\n" +
            "SET stack_string_group = UPPER(substr(NEW.stack, 1, 1))\n" +
            "WHERE (remote_notebooks.guid = NEW.guid AND stack_string_group IS NULL);"

    /**
     * JvmStatic exposes migrate as a static method for Java callers. The caller supplies an open
     * database, and every step runs on that one connection.
     */
    @JvmStatic
    fun migrate(db: SupportSQLiteDatabase) {
        // Any exception thrown before setTransactionSuccessful leaves the transaction unmarked, so
        // endTransaction rolls back every statement, the DDL included. The old table then stays as
        // it was.
        db.beginTransaction()
        try {
            // remove entries with null guid
            db.execSQL("DELETE FROM remote_notebooks WHERE guid IS NULL")

            // replace null values with default values
            db.run {
                // Each column set to 0 here is NOT NULL in the new table. A NULL left in any of
                // them would make the INSERT ... SELECT below throw and roll back the whole
                // migration.
                execSQL("UPDATE remote_notebooks SET note_count = 0 WHERE note_count IS NULL")
                execSQL("UPDATE remote_notebooks SET permissions = 0 WHERE permissions IS NULL")
                execSQL("UPDATE remote_notebooks SET dirty = 0 WHERE dirty IS NULL")
                execSQL("UPDATE remote_notebooks SET subscription_settings = 0 WHERE subscription_settings IS NULL")
                execSQL("UPDATE remote_notebooks SET are_subscription_settings_dirty = 0 WHERE are_subscription_settings_dirty IS NULL")
                execSQL("UPDATE remote_notebooks SET needs_catch_up = 0 WHERE needs_catch_up IS NULL")
                execSQL("UPDATE remote_notebooks SET note_count = 0 WHERE note_count IS NULL")
                execSQL("UPDATE remote_notebooks SET nb_order = 0 WHERE nb_order IS NULL")
                execSQL("UPDATE remote_notebooks SET linked_update_count = 0 WHERE linked_update_count IS NULL")
                execSQL("UPDATE remote_notebooks SET published_to_business = 0 WHERE published_to_business IS NULL")
                execSQL("UPDATE remote_notebooks SET share_name_dirty = 0 WHERE share_name_dirty IS NULL")
                execSQL("UPDATE remote_notebooks SET stack_dirty = 0 WHERE stack_dirty IS NULL")
                execSQL("UPDATE remote_notebooks SET downloaded = 0 WHERE downloaded IS NULL")
                execSQL("UPDATE remote_notebooks SET notebook_usn = 0 WHERE notebook_usn IS NULL")
                execSQL("UPDATE remote_notebooks SET workspace_association_dirty = 0 WHERE workspace_association_dirty IS NULL")
            }

            // rename existing table
            db.execSQL("ALTER TABLE remote_notebooks RENAME TO remote_notebooks_old")

            // create the new table
            db.execSQL(
                """CREATE TABLE remote_notebooks (
    guid TEXT NOT NULL,
    usn INTEGER NOT NULL,
    share_name TEXT DEFAULT NULL,
    user_name TEXT DEFAULT NULL,
    shard_id TEXT DEFAULT NULL,
    share_key TEXT DEFAULT NULL,
    uri TEXT DEFAULT NULL,
    uploaded INTEGER NOT NULL DEFAULT 0,
    sync_mode INTEGER NOT NULL DEFAULT 0,
    notebook_guid TEXT DEFAULT NULL,
    notestore_url TEXT DEFAULT NULL,
    web_prefix_url TEXT DEFAULT NULL,
    stack TEXT DEFAULT NULL,
    dirty INTEGER NOT NULL DEFAULT 0,
    permissions INTEGER NOT NULL DEFAULT 0,
    business_id INTEGER DEFAULT NULL,
    subscription_settings INTEGER NOT NULL DEFAULT 0,
    are_subscription_settings_dirty INTEGER NOT NULL DEFAULT 0,
    share_id INTEGER DEFAULT NULL,
    user_id INTEGER DEFAULT 0,
    needs_catch_up INTEGER NOT NULL DEFAULT 0,
    note_count INTEGER NOT NULL DEFAULT 0,
    nb_order INTEGER NOT NULL DEFAULT 0,
    linked_update_count INTEGER NOT NULL DEFAULT 0,
    contact TEXT DEFAULT NULL,
    user_last_updated INTEGER DEFAULT 0,
    published_to_business INTEGER NOT NULL DEFAULT 0,
    share_name_dirty INTEGER NOT NULL DEFAULT 0,
    stack_dirty INTEGER NOT NULL DEFAULT 0,
    downloaded INTEGER NOT NULL DEFAULT 0,
    name_string_group TEXT DEFAULT NULL,
    name_num_val INTEGER DEFAULT 0,
    stack_string_group TEXT DEFAULT NULL,
    stack_num_val INTEGER DEFAULT 0,
    remote_source INTEGER NOT NULL,
    notebook_usn INTEGER NOT NULL DEFAULT 0,
    service_created INTEGER DEFAULT 0,
    service_updated INTEGER DEFAULT 0,
    workspace_association_dirty INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (guid)
);"""
            )

            // copy all data from the old table to the new table
            db.execSQL("INSERT INTO remote_notebooks SELECT * FROM remote_notebooks_old")

            // drop the old table
            db.execSQL("DROP TABLE remote_notebooks_old")

            // re-create indices
            db.execSQL("CREATE INDEX index_remote_notebooks_notebook_guid ON remote_notebooks (notebook_guid);")
            // LOCALIZED and UNICODE are collations that Android registers on its SQLite
            // connections. Rows sort by group character, then by numeric value, then by name.
            // Renaming the table moved the old indices onto remote_notebooks_old, and dropping
            // that table removed them, so they must be made again here.
            db.execSQL(
                """CREATE INDEX index_remote_notebooks_share_name ON remote_notebooks (
    name_string_group COLLATE LOCALIZED ASC,
    name_num_val ASC,
    share_name COLLATE LOCALIZED ASC,
    share_name COLLATE UNICODE ASC
);"""
            )

            // drop old triggers
            db.execSQL("DROP TRIGGER IF EXISTS remote_notebooks_insert_name_string_group")
            // The old trigger names lack the trigger_ prefix used below. IF EXISTS turns each drop
            // into a no-op when that trigger is not present.
            db.execSQL("DROP TRIGGER IF EXISTS remote_notebooks_update_name_string_group")

            // re-create the triggers
            db.execSQL(
                """
                CREATE TRIGGER trigger_remote_notebooks_insert_name_string_group
                AFTER INSERT ON remote_notebooks
                FOR EACH ROW

                BEGIN
                    $TRIGGER_STATEMENTS
                END;
            """.trimIndent()
            )
            // This trigger fires only when share_name changes, so an update that touches stack
            // alone does not refresh stack_string_group or stack_num_val. The trigger body never
            // writes share_name, so it cannot fire itself again. For example, share_name '42
            // notes' with no lookup row for '4' gives name_string_group '4' and name_num_val 42,
            // and 'apple' gives 'A' and 0.
            db.execSQL(
                """
                CREATE TRIGGER trigger_remote_notebooks_update_name_string_group
                AFTER UPDATE OF share_name ON remote_notebooks
                FOR EACH ROW

                BEGIN
                    $TRIGGER_STATEMENTS
                END;
            """.trimIndent()
            )

            // Marking success here, after the last statement, is what lets endTransaction commit
            // the work rather than roll it back.
            db.setTransactionSuccessful()
        } finally {
            // The finally block closes the transaction on both paths, so an exception never leaves
            // it open on the connection.
            db.endTransaction()
        }
    }
}
