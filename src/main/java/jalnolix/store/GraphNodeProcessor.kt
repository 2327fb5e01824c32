/*
 * Stores an account's graph nodes in the graph_node table and splits incoming nodes by sync
 * action. Insert and delete each run the whole list in one transaction and mark it successful only
 * after the last row, so a failure mid-batch rolls everything back. That failure is logged and
 * reported as false. The database is fetched outside the try, so an error while opening it
 * propagates to the caller.
 */
package jalnolix.store

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.model.SyncAction
import com.evernote.client.Account2
import com.obnevio.jalnolix.bean.GraphNode
import logging3.Timber as PriorityLogger
import java.io.IOException

class GraphNodeProcessor(
    private val account: Account2
) : BatchWriter<GraphNode> {

    /**
     * Joins nodeTagId into comma-separated text in note_tag_ids; for example, ids a and b become
     * "a,b". A null or empty list stores no ids.
     */
    private fun toContentValues(value: GraphNode): ContentValues {
        val values = ContentValues()
        values.put("note_guid", value.noteGuid)
        values.put("node_type", value.nodeType)
        val sb = StringBuffer()
        value.nodeTagId?.let {
            if (value.nodeTagId!!.isNotEmpty()) {
                for (i in it) {
                    sb.append(i)
                    sb.append(",")
                }
                // Removes the trailing comma that the loop leaves. The non-empty check above
                // guarantees there is one to remove.
                sb.deleteCharAt(sb.length - 1)
            }
        }
        values.put("note_tag_ids", sb.toString())
        return values
    }

    /**
     * result becomes true only after every row is written, and stays false if anything in the try
     * throws. CONFLICT_REPLACE overwrites conflicting rows, which is why upsertAll delegates here.
     */
    @Throws(IOException::class)
    override fun insertAll(list: List<GraphNode>): Boolean {
        val writableDatabase = account.database.writableDatabase
        var result: Boolean = false
        var throwable: Throwable? = null
        try {
            writableDatabase.beginTransaction()
            for (node in list) {
                writableDatabase.insertWithOnConflict(
                    "graph_node", null, toContentValues(node),
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            writableDatabase.setTransactionSuccessful()
            result=true
        } catch (t: Throwable) {
            throwable = t
        }
        if (throwable != null) {
            if (PriorityLogger.isLoggable(Log.ERROR, null)) {
                PriorityLogger.log(Log.ERROR, null, null, "GraphNodeProcessor_insert graph Node error msg:" + throwable.message)
            }
        }
        // The inTransaction check skips endTransaction when beginTransaction threw.
        if (writableDatabase != null && writableDatabase.inTransaction()) {
            writableDatabase.endTransaction()
        }
        return result
    }

    @Throws(IOException::class)
    override fun upsertAll(list: List<GraphNode>): Boolean {
        return insertAll(list)
    }

    /**
     * Removes every row matching each node's note_guid. A node with no matching row is passed over
     * without error.
     */
    @Throws(IOException::class)
    override fun deleteAll(list: List<GraphNode>): Boolean {
        val writableDatabase = account.database.writableDatabase
        var result: Boolean = false
        var throwable: Throwable? = null
        try {
            writableDatabase.beginTransaction()
            for (node in list) {
                writableDatabase.delete(
                    "graph_node", "note_guid =? ",
                    arrayOf(node.noteGuid)
                )
            }
            writableDatabase.setTransactionSuccessful()
            result = true
        } catch (t: Throwable) {
            throwable = t
        }

        if (throwable != null) {
            if (PriorityLogger.isLoggable(Log.ERROR, null)) {
                PriorityLogger.log(Log.ERROR, null, null, "GraphNodeProcessor_update graph Node error msg:" + throwable.message)
            }
        }
        if (writableDatabase != null && writableDatabase.inTransaction()) {
            writableDatabase.endTransaction()
        }
        return result
    }

    /**
     * Keeps, in input order, the nodes whose incrementType equals SyncAction.INCREMENT's type. A
     * type other than the three filtered actions is dropped by all three filters.
     */
    fun filterInserted(list: List<GraphNode>): List<GraphNode> {
        val result = arrayListOf<GraphNode>()
        for (lGraphNode in list) {
            if (lGraphNode.incrementType == SyncAction.INCREMENT.type) {
                result.add(lGraphNode)
            }
        }
        return result
    }

    fun filterDeleted(list: List<GraphNode>): List<GraphNode> {
        val result = arrayListOf<GraphNode>()
        for (lGraphNode in list) {
            if (lGraphNode.incrementType == SyncAction.DELETE.type) {
                result.add(lGraphNode)
            }
        }
        return result
    }

    fun filterUpdated(list: List<GraphNode>): List<GraphNode> {
        val result = arrayListOf<GraphNode>()
        for (lGraphNode in list) {
            if (lGraphNode.incrementType == SyncAction.UPDATE.type) {
                result.add(lGraphNode)
            }
        }
        return result
    }
}
