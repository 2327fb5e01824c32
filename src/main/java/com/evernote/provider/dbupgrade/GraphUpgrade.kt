/*
 * Creates the note graph schema: nodes keyed by note guid, edges keyed by their from and to ids,
 * and a tag table. upgrade and createTable run the same three IF NOT EXISTS creations in different
 * orders. Neither catches anything, so an SQL error reaches the caller. The two index helpers, by
 * contrast, swallow and log their errors.
 */
package com.evernote.provider.dbupgrade

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import logging3.Timber as Logger

/**
 * Public top-level constant that prefixes the log messages in this file.
 */
const val TAG = "GraphDbUpgrade_"

/**
 * 建表
 */
fun upgrade(db: SQLiteDatabase, oldVersion: Int = 153) {
    when {
        // Any oldVersion below 140 fails; for example, 139 throws with a message ending in
        // version:139, and no table is created.
        oldVersion < 140 -> {
            throw RuntimeException("Please write the upgrade routine for version:$oldVersion")
        }
        else -> {
            createGraphEdgeTableIfNotExists(db)
            createGraphNodeTableIfNotExists(db)
            createGraphNodeTagTableIfNotExists(db)
        }
    }
}

fun createTable(db: SQLiteDatabase) {
    createGraphNodeTableIfNotExists(db)
    createGraphEdgeTableIfNotExists(db)
    createGraphNodeTagTableIfNotExists(db)
}

private fun createGraphNodeTableIfNotExists(db: SQLiteDatabase) {
    val createGraphNodeTableSql = "CREATE TABLE IF NOT EXISTS graph_node (" +
            "note_guid VARCHAR (36) PRIMARY KEY NOT NULL," +
            "node_type INTEGER," +
            "note_tag_ids TEXT" +
            ");"
    db.execSQL(createGraphNodeTableSql)
}

private fun createGraphEdgeTableIfNotExists(db: SQLiteDatabase) {
    // The composite primary key allows one edge per ordered pair, so A to B and B to A are
    // separate rows.
    val createGraphEdgeTableSql = "CREATE TABLE IF NOT EXISTS graph_edge (" +
            "from_node_resource_id VARCHAR (36)," +
            "to_node_resource_id VARCHAR (36)," +
            "weight FLOAT," +
            "edge_Type INTEGER," +
            "PRIMARY KEY (from_node_resource_id," +
            "to_node_resource_id)" +
            ");"
    db.execSQL(createGraphEdgeTableSql)
}

private fun createGraphNodeTagTableIfNotExists(db: SQLiteDatabase) {
    val createGraphNodeTagTableSql = "CREATE TABLE IF NOT EXISTS node_tag (" +
            "tag_id VARCHAR (36) PRIMARY KEY NOT NULL," +
            "tag_name VARCHAR (64) " +
            ");"
    db.execSQL(createGraphNodeTagTableSql)
}

private fun createGraphNodeIndex(db: SQLiteDatabase) {
    try {
        val graphNodeIndexSql = "CREATE INDEX IF NOT EXISTS graph_node_note_guid_INDEX ON graph_node (note_guid);"
        // The SQL is logged at debug level before it runs; a failure is logged at error level and
        // not rethrown.
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "${TAG}create graph node index sql:$graphNodeIndexSql")
        }
        db.execSQL(graphNodeIndexSql)
    } catch (e: Throwable) {
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, null, "${TAG}create graph node index error:${e.message}")
        }
    }
}

private fun createGraphEdgeIndex(db: SQLiteDatabase) {
    try {
        // Indexes the same two columns as the edge primary key, in the same order.
        val graphEdgeIndexSql = "CREATE INDEX IF NOT EXISTS graph_edge_INDEX ON  graph_edge (" +
                "from_node_resource_id," +
                "to_node_resource_id" +
                ");"
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "${TAG}create graph edge index sql:$graphEdgeIndexSql")
        }
        db.execSQL(graphEdgeIndexSql)
    } catch (e: Throwable) {
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, null, "${TAG}create graph edge index error:${e.message}")
        }
    }
}
