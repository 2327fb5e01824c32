package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

/**
 * Membership rows are keyed by workspace, recipient type and recipient id.
 */
object WorkspaceMembershipTableUpgrade {

    /**
     * First database version and table creation routine for this table
     * is added in this database version.
     */
    private const val FIRST_CREATED_VERSION = 123

    /**
     * Throws a SQLException not caught.
     * @param db SQLiteDatabase
     */
    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        createTable(db,
                "workspaces_membership",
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
        // Version 123 only creates the table. Every other version rebuilds it and discards the
        // existing rows.
        if (oldVersion == FIRST_CREATED_VERSION) {
            // First creation
            createTable(db, "workspaces_membership", oldVersion)
        } else {
            val oldTableName = "workspaces_membership"
            val newTableName = "workspaces_membership_new"
            // create a new table
            createTable(db, newTableName, oldVersion)
            // Empties a _new table left from an earlier run, because IF NOT EXISTS would keep its
            // rows.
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
            // Every version from 123 up gets the same schema, so only versions below 123 throw.
            version >= FIRST_CREATED_VERSION -> {
                val docDBSql = """
                        CREATE TABLE IF NOT EXISTS $tableName (
                        workspace_guid VARCHAR(36),
                        recipient_type INTEGER,
                        recipient_id INTEGER,
                        sharer_user_id INTEGER,
                        entity_owner_id INTEGER,
                        service_created INTEGER,
                        service_updated INTEGER,
                        privilege INTEGER,
                        restrictions_for_manage INTEGER,
                        PRIMARY KEY (workspace_guid, recipient_type, recipient_id));
                        """
                        .trimIndent()
                db.execSQL(docDBSql)
            }
            else -> { throw RuntimeException("Please write the upgrade routine for version:$version") }
        }
    }
}
