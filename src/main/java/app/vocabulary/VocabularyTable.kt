/*
 * Holds the vocabulary_data column names used in SQL here and by VocabularyDao, and creates or
 * upgrades the table. migrate first runs CREATE TABLE IF NOT EXISTS, which does nothing when the
 * table already exists. For versions above 1 it then adds labels and dictionary_type with ALTER
 * TABLE. Each ALTER goes through executeMigrationSql, which logs a failure instead of throwing.
 */
package app.vocabulary

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import logging3.Timber as Logger
import org.jetbrains.anko.AnkoLogger

object VocabularyTable : AnkoLogger {
    val id = "guid"
    val key = "key"
    val value = "value"
    val create_time = "create_time"
    val update_time = "update_time"
    val is_structure = "is_structure"
    val source_device = "source_device"
    val language = "language"
    val dirty = "dirty"
    val resource_hash = "resource_hash"
    val active = "active"
    val sync_time = "sync_time"
    val  dictionary_type = "dictionary_type"
    val labels = "labels" // labels for this word

    /**
     * Creates the twelve base columns, with guid as primary key; labels and dictionary_type come
     * only from migrate.
     */
    private fun createVocabularyTable(database: SQLiteDatabase) {
        val sql =
                "CREATE TABLE IF NOT EXISTS vocabulary_data " +
                    "(" +
                      "$id VARCHAR (36) PRIMARY KEY NOT NULL," +
                      "$create_time INTEGER," +
                      "$update_time INTEGER," +
                      "$key VARCHAR," +
                      "$value VARCHAR," +
                      "$is_structure INTEGER," +
                      "$source_device INTEGER," +
                      "$language INTEGER," +
                      "$dirty INTEGER," +
                      "$active INTEGER," +
                      "$resource_hash VARCHAR," +
                      sync_time + " INTEGER" +
                    ");"
        val tag = loggerTag
        // The statement text is logged only when the Anko logger tag is enabled for INFO.
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, sql.toString())
        }
        database.execSQL(
                sql
        )
    }

    /**
     * For example, version 1 only ensures the base table, while version 2 ensures it and then adds
     * labels defaulting to NULL and dictionary_type defaulting to 0. SQLException can still come
     * from the CREATE, because only the ALTER failures are caught.
     */
    @JvmStatic
    @Throws(SQLException::class)
    fun migrate(db: SQLiteDatabase, version: Int) {

        when (version > 1) {
            true -> {


                createVocabularyTable(db)

                executeMigrationSql(db,"ALTER TABLE vocabulary_data ADD COLUMN ${labels} 'VARCHAR' DEFAULT NULL")
                executeMigrationSql(db,"ALTER TABLE vocabulary_data ADD COLUMN ${dictionary_type} 'INTEGER' DEFAULT 0")
            }
            else ->{
                createVocabularyTable(db)
            }
        }
    }

    private fun executeMigrationSql(database: SQLiteDatabase, sql: String) {
        // runCatching turns any exception from execSQL into a warning log, so a duplicate column
        // on a rerun does not stop the next statement.
        val result: Result<Unit> = kotlin.runCatching {
            database.execSQL(sql)
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, error, "VocabularyUpdate maybe column exists $error")
            }
        }
    }
}
