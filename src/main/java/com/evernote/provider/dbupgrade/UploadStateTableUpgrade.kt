package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

/**
 * Unlike the calendar code, these functions let SQLException and RuntimeException reach the
 * caller.
 */
object UploadStateTableUpgrade {

    const val TABLE_NAME = "note_upload_state"

    /**
     * Throws a SQLException not caught.
     * @param db SQLiteDatabase
     * @param version Int [default 153]
     */
    @JvmStatic
    @JvmOverloads
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase, version: Int = 153) {
        createTable(db, TABLE_NAME, version)
    }

    /**
     * Throws a SQLException not caught.
     * @param db SQLiteDatabase
     * @param oldVersion int
     */
    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, oldVersion: Int) {
        // This rebuilds the table: create _new, empty it, drop the old one, then rename. Rows in
        // the old table are not copied, so upload state is discarded.
        val oldTableName = TABLE_NAME
        val newTableName = "${TABLE_NAME}_new"
        // An oldVersion other than 121 or 153 throws here, before the old table is dropped.
        createTable(db, newTableName, oldVersion)
        // Clears rows left in a _new table that already existed, since IF NOT EXISTS would keep
        // them.
        db.execSQL("DELETE FROM $newTableName;")
        // replace old table with new table
        db.execSQL("DROP TABLE $oldTableName")
        db.execSQL("ALTER TABLE $newTableName RENAME TO $oldTableName")
    }

    /**
     * Throws a SQLException not caught.
     * @param db SQLiteDatabase
     * @param tableName String [default TABLE_NAME]
     * @param version Int [default 153]
     */
    @Throws(SQLException::class)
    private fun createTable(db: SQLiteDatabase, tableName: String = TABLE_NAME, version: Int = 153) {
        // Versions 121 and 153 produce identical schemas. Any other value throws.
        when (version) {
            121 -> {
                val createUploadStateTable =
                        """
                    CREATE TABLE IF NOT EXISTS $tableName (
                        note_guid VARCHAR(36) PRIMARY KEY,
                        edited_during_upload INTEGER DEFAULT 0);
                """.trimIndent()
                db.execSQL(createUploadStateTable)
            }
            153 -> {
                val createUploadStateTable =
                        """
                    CREATE TABLE IF NOT EXISTS $tableName (
                        note_guid VARCHAR(36) PRIMARY KEY,
                        edited_during_upload INTEGER DEFAULT 0);
                """.trimIndent()
                db.execSQL(createUploadStateTable)
            }
            else -> {
                throw RuntimeException("Please write the upgrade routine for version:$version")
            }
        }
    }
}
