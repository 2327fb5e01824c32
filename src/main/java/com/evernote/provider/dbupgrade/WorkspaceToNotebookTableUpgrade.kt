package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

/**
 * Maps workspaces to notebooks. Each pair is stored at most once because of the composite primary
 * key.
 */
object WorkspaceToNotebookTableUpgrade {

    /**
     * First database version and table creation routine for this table
     * is added in this database version.
     */
    private const val FIRST_CREATED_VERSION = 122

    /**
     * Throws a SQLException not caught.
     * @param db SQLiteDatabase
     */
    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        createTable(db,
                "workspaces_to_notebook",
                153)
    }

    /**
     * Throws a SQLException not caught.
     * @param db SQLiteDatabase
     * @param oldVersion int
     */
    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, oldVersion: Int) {
        // Version 122 only creates the table. Any other version rebuilds it, and the existing
        // mappings are not copied.
        if (oldVersion == FIRST_CREATED_VERSION) {
            // First creation
            createTable(db, "workspaces_to_notebook", oldVersion)
        } else {
            val oldTableName = "workspaces_to_notebook"
            val newTableName = "workspaces_to_notebook_new"
            // create a new table
            createTable(db, newTableName, oldVersion)
            // Clears leftovers from an existing _new table, since IF NOT EXISTS would keep them.
            db.execSQL("DELETE FROM $newTableName;")
            // replace old table with new table
            db.execSQL("DROP TABLE $oldTableName")
            db.execSQL("ALTER TABLE $newTableName RENAME TO $oldTableName")
        }
    }

    /**
     * Throws a SQLException not caught.
     * @param db SQLiteDatabase
     * @param tableName String
     * @param version Int
     */
    @Throws(SQLException::class)
    private fun createTable(db: SQLiteDatabase, tableName: String, version: Int) {
        when {
            // Every version from 122 up gets the same schema. Below 122 a RuntimeException reaches
            // the caller.
            version >= FIRST_CREATED_VERSION -> {
                val docDBSql = """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        workspace_guid VARCHAR(36) NOT NULL,
                        notebook_guid VARCHAR(36) NOT NULL,
                        PRIMARY KEY (workspace_guid, notebook_guid));
                        """
                        .trimIndent()
                db.execSQL(docDBSql)
            }
            else -> { throw RuntimeException("Please write the upgrade routine for version:$version") }
        }
    }
}
