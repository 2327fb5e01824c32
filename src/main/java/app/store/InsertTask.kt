/*
 * Stores one received WebSocket message in the websocket table on a background Anko async context,
 * then reports the outcome on the UI thread.
 */
package app.store

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.websocket.bean.WebSocketReceiveBean
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import com.obnevio.websocket.db.WebSocketDb as StoreCallbacks

internal class InsertTask(private val bean: WebSocketReceiveBean, private val insertCallback: StoreCallbacks.ResultCallback?) : (AnkoAsyncContext<StoreCallbacks>) -> Unit {
    override fun invoke(receiver: AnkoAsyncContext<StoreCallbacks>) {
        var db: SQLiteDatabase?=null
        try {
            val helper: SQLiteOpenHelper = AccountUtils.accountManager().account.databaseHelper
            db = helper.writableDatabase
            // The transaction started here ends in finally. endTransaction commits only if
            // setTransactionSuccessful was reached; otherwise the write is rolled back.
            db!!.beginTransaction()
            val contentValues = ContentValues().apply {
                put("id", bean.id)
                put("type", bean.type)
                // The data column holds the Gson JSON text of bean.data.
                put("data", Gson().toJson(bean.data))
            }
            // replace inserts the row, or on a conflict such as an existing key deletes the old
            // row and inserts this one.
            db.replace("websocket", null, contentValues)
            db.setTransactionSuccessful()
            insertCallback?.let {
                receiver.uiThread {
                    insertCallback.onSuccess()
                }
            }
        }catch (throwable:Throwable){
            throwable.printStackTrace()
            insertCallback?.let {
                receiver.uiThread {
                    insertCallback.onError()
                }
            }
        }finally {
            // db stays null if getting the writable database throws, so the safe call then skips
            // endTransaction.
            db?.endTransaction()
        }
    }

}
