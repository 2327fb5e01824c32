/*
 * Writes an account's graph edges into the graph_edge table and splits incoming edges by sync
 * action. Each write method runs the whole list in one transaction on the account's writable
 * database. The transaction is marked successful only after the last row, and is ended afterwards,
 * so a failure part-way rolls back the batch. Errors are caught, logged and returned as false
 * instead of being thrown.
 */
package jalnolix.store

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.model.SyncAction
import com.evernote.client.Account2
import com.obnevio.jalnolix.bean.GraphEdge
import logging3.Timber as PriorityLogger

class GraphEdgeProcessor(private val account: Account2) : BatchWriter<GraphEdge> {

    /**
     * Fills the from_node_resource_id, to_node_resource_id, edge_Type and weight columns.
     * incrementType is not stored.
     */
    private fun toContentValues(value: GraphEdge): ContentValues {
        val values = ContentValues()
        values.put(
            "from_node_resource_id",
            value.fromNodeResourceId
        )
        values.put(
            "to_node_resource_id",
            value.toNodeResourceId
        )
        values.put(
            "edge_Type",
            value.edgeType
        )
        values.put(
            "weight",
            value.weight
        )
        return values
    }

    /**
     * Uses CONFLICT_REPLACE, so an edge that conflicts with an existing row replaces it. An empty
     * list commits an empty transaction and returns true.
     */
    override fun insertAll(list: List<GraphEdge>): Boolean {
        var writableDatabase: SQLiteDatabase? = null
        var result = true
        var throwable: Throwable? = null
        try {
            writableDatabase = account.database.writableDatabase
            writableDatabase?.beginTransaction()
            for (lGraphEdge in list) {
                writableDatabase?.insertWithOnConflict(
                    "graph_edge",
                    null,
                    toContentValues(lGraphEdge),
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            writableDatabase?.setTransactionSuccessful()
            result = true
        } catch (t: Throwable) {
            result = false
            throwable = t
        }

        if (throwable != null) {
            if (PriorityLogger.isLoggable(Log.ERROR, null)) {
                PriorityLogger.log(Log.ERROR, null, null, "GraphEdgeProcessor_insert graph edge error msg:" + throwable.message)
            }
        }
        // This runs after the catch, so it covers both success and a caught failure. The
        // inTransaction check skips it when beginTransaction never ran.
        if (writableDatabase != null && writableDatabase.inTransaction()) {
            writableDatabase.endTransaction()
        }
        return result
    }

    /**
     * Upsert delegates to insert because CONFLICT_REPLACE already overwrites conflicting rows.
     */
    override fun upsertAll(list: List<GraphEdge>): Boolean {
        return insertAll(list)
    }

    /**
     * Deletes by the from/to resource-id pair, so every row with that pair is removed whatever its
     * edge type or weight. A pair with no matching row deletes nothing and is not an error.
     */
    override fun deleteAll(list: List<GraphEdge>): Boolean {
        var writableDatabase: SQLiteDatabase? = null
        var result: Boolean = true
        var throwable: Throwable? = null
        try {
            writableDatabase = account.database.writableDatabase
            writableDatabase?.beginTransaction()
            for (lGraphEdge in list) {
                writableDatabase?.delete(
                    "graph_edge",
                    "from_node_resource_id =? and to_node_resource_id=?",
                    arrayOf(lGraphEdge.fromNodeResourceId, lGraphEdge.toNodeResourceId)
                )
            }
            writableDatabase?.setTransactionSuccessful()
            result = true
        } catch (t: Throwable) {
            result=false
            throwable = t
        }

        if (throwable != null) {
            if (PriorityLogger.isLoggable(Log.ERROR, null)) {
                PriorityLogger.log(Log.ERROR, null, null, "GraphEdgeProcessor_delete graph edge error msg:" + throwable.message)
            }
        }
        if (writableDatabase != null && writableDatabase.inTransaction()) {
            writableDatabase.endTransaction()
        }
        return result
    }

    /**
     * Keeps, in input order, the edges whose incrementType equals SyncAction.INCREMENT's type. An
     * edge with a type other than the three filtered actions appears in none of the filters.
     */
    fun filterInserted(list: List<GraphEdge>): List<GraphEdge> {
        if (PriorityLogger.isLoggable(Log.INFO, null)) {
            PriorityLogger.log(Log.INFO, null, null, "GraphEdgeProcessor_filter create graph edge!")
        }
        val result = arrayListOf<GraphEdge>()
        for (edge in list) {
            if (edge.incrementType == SyncAction.INCREMENT.type) {
                result.add(edge)
            }
        }
        return result
    }

    /**
     * Performs the same scan, matching SyncAction.DELETE.
     */
    fun filterDeleted(list: List<GraphEdge>): List<GraphEdge> {
        if (PriorityLogger.isLoggable(Log.INFO, null)) {
            PriorityLogger.log(Log.INFO, null, null, "GraphEdgeProcessor_filter delete graph edge!")
        }
        val result = arrayListOf<GraphEdge>()
        for (edge in list) {
            if (edge.incrementType == SyncAction.DELETE.type) {
                result.add(edge)
            }
        }
        return result
    }

    /**
     * Performs the same scan, matching SyncAction.UPDATE.
     */
    fun filterUpdated(list: List<GraphEdge>): List<GraphEdge> {
        if (PriorityLogger.isLoggable(Log.INFO, null)) {
            PriorityLogger.log(Log.INFO, null, null, "GraphEdgeProcessor_filter update graph edge!")
        }
        val result = arrayListOf<GraphEdge>()
        for (edge in list) {
            if (edge.incrementType == SyncAction.UPDATE.type) {
                result.add(edge)
            }
        }
        return result
    }
}
