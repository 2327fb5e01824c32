/*
 * Writes an account's node tags into the node_tag table as tag_id and tag_name pairs, replacing
 * any conflicting row. All inserts share one transaction, which rolls back if any of them fails.
 */
package jalnolix.store

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.evernote.client.Account2
import com.obnevio.jalnolix.bean.NodeTag
import logging3.Timber as PriorityLogger

class NodeTagProcessor(private val account: Account2) :
    AbstractBatchWriter<NodeTag>() {
    /**
     * Errors are caught and logged, and the method returns false. The finally block ends the
     * transaction on both paths, and the inTransaction check skips that step when the database
     * could not be opened or no transaction began.
     */
    override fun insertAll(list: List<NodeTag>): Boolean {
        var database: SQLiteDatabase? = null
        var result = true
        try {
            database = account.database.writableDatabase
            database?.beginTransaction()
            for (tag in list) {
                database?.let {
                    val values = ContentValues()
                    values.put("tag_id", tag.tagId)
                    values.put("tag_name", tag.tagName)
                    it.insertWithOnConflict(
                        "node_tag",
                        null, values, SQLiteDatabase.CONFLICT_REPLACE
                    )
                }
            }
            database?.setTransactionSuccessful()
        } catch (t: Throwable) {
            result = false
            if (PriorityLogger.isLoggable(Log.ERROR, null)) {
                PriorityLogger.log(Log.ERROR, null, null, "TagNodeProcessor_insert Node tag error msg:" + t.message)
            }
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction()
            }
        }
        return result
    }

}
