/*
 * Creates and migrates the SQLite table that stores workspaces, one schema per database version
 * from 122 onward. A fresh install calls createTable(db), which always builds the newest layout.
 * Each upgrade step calls upgrade with the version being reached. Apart from 122, that step builds
 * the new layout under a temporary name, copies the rows across and then swaps the tables.
 * createTable and migrateRows must agree on the column list for each version, because the copy
 * names every column explicitly.
 */
package com.evernote.provider.dbupgrade

import android.database.sqlite.SQLiteDatabase

import workspace.WorkspaceType

internal object WorkspacesTableUpgrade {
    /**
     * The version in which the table first appears; it is never migrated, only created.
     */
    private const val FIRST_CREATED_VERSION = 122

    @JvmStatic
    fun createTable(db: SQLiteDatabase) {
        // Any version of 125 or more takes the newest branch, so 153 gives a fresh install the
        // latest layout without copying any rows.
        createTable(db, "workspaces", 153)
    }

    // Rebuilds the table through a temporary copy so the new schema can be applied.
    @JvmStatic
    fun upgrade(db: SQLiteDatabase, currentDbVersion: Int) {
        // At 122 there is no earlier table to copy from, so the table is simply created; CREATE
        // TABLE IF NOT EXISTS leaves an existing one untouched.
        if (currentDbVersion == FIRST_CREATED_VERSION) {
            createTable(db, "workspaces", currentDbVersion)
        } else {
            val newTableName = "workspaces_new"
            createTable(db, newTableName, currentDbVersion)
            // CREATE TABLE IF NOT EXISTS would reuse a workspaces_new left over from an earlier
            // run, so its rows are cleared first; otherwise the copy could hit duplicate guid
            // primary keys.
            db.execSQL("DELETE FROM $newTableName;")
            migrateRows(db, newTableName, currentDbVersion)
            // The old table must be dropped before the rename, because the rename would otherwise
            // collide with the existing name "workspaces".
            db.execSQL("DROP TABLE workspaces")
            db.execSQL("ALTER TABLE $newTableName RENAME TO workspaces")
        }
    }

    private fun createTable(db: SQLiteDatabase, tableName: String, currentDbVersion: Int) {
        // Branches are tried from the top and the first match wins. For example, 124 fails >= 125
        // and takes the >= 124 branch, while 130 takes the >= 125 branch.
        when {
            // Newest layout: it adds is_dirty, description_text and workspace_type to the 124
            // layout.
            currentDbVersion >= 125 -> {
                db.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        notebook_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0,
                        is_dirty INTEGER DEFAULT 0,
                        description_text TEXT DEFAULT NULL,
                        workspace_type DEFAULT 1
                        );
                        """.trimIndent()
                )
            }
            // Adds notebook_restrictions to the 123 layout.
            currentDbVersion >= 124 -> {
                db.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        notebook_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0);
                        """.trimIndent()
                )
            }
            // Drops my_workspace from the 122 layout and adds workspace_restrictions,
            // workspace_update_count and needs_catch_up.
            currentDbVersion >= 123 -> {
                db.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0);
                        """.trimIndent()
                )
            }
            // The only layout that has my_workspace; the 123 copy does not select that column, so
            // its values are not carried forward.
            currentDbVersion >= 122 -> {
                db.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        my_workspace INTEGER DEFAULT 0,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER);
                        """.trimIndent()
                )
            }
            else -> {
                // Any version below 122 ends the upgrade with an exception instead of creating a
                // table.
                throw RuntimeException("Please write the upgrade routine for version:$currentDbVersion")
            }
        }
    }

    // Copies the rows of the old table into the new one, filling in columns added by the given version.
    private fun migrateRows(db: SQLiteDatabase, tableName: String, currentDbVersion: Int) {
        // The version decides which columns the old "workspaces" table already has. Each branch
        // reads those columns and supplies literal values for the columns new in that version.
        when (currentDbVersion) {
            // Old rows come from the 122 layout. The three new counters start at 0, and
            // my_workspace is left behind.
            123 -> {
                db.execSQL(
                    """
                        INSERT INTO $tableName (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        workspace_update_count,
                        needs_catch_up)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        0 AS workspace_restrictions,
                        0 AS workspace_update_count,
                        0 AS needs_catch_up
                        FROM workspaces;
                        """.trimIndent()
                )
            }
            // Every column except notebook_restrictions already exists in the 123 layout, so only
            // that one is filled with 0.
            124 -> {
                db.execSQL(
                    """
                        INSERT INTO $tableName (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        0 AS notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up
                        FROM workspaces;
                        """.trimIndent()
                )
            }
            // New rows start not dirty and with no description. workspace_type is set to the enum
            // ordinal, which is written into the SQL text when the statement is built, so
            // reordering WorkspaceType changes the value stored here.
            125 -> {
                db.execSQL(
                    """
                        INSERT INTO $tableName (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up,
                        is_dirty,
                        description_text,
                        workspace_type)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up,
                        0 AS is_dirty,
                        NULL AS description_text,
                        ${WorkspaceType.DISCOVERABLE.ordinal} AS workspace_type
                        FROM workspaces;
                        """.trimIndent()
                )
            }
        }
    }
}
