/*
 * Stores one received socket message in the current account's database on a background task, then
 * reports the outcome on the UI thread. invoke writes id, type and the Gson-serialized data into
 * the websocket table inside a transaction. Ending a transaction that was marked successful
 * commits it. If anything throws during the write or the commit, the transaction ends unmarked and
 * the optional callback gets onError through OnInsertFailure. Otherwise it gets onSuccess through
 * OnInsertSuccess.
 */
package com.obnevio.websocket.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.websocket.bean.WebSocketReceiveBean
import kotlin.jvm.internal.Lambda
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class WebSocketInsertTask(
    private val bean: WebSocketReceiveBean,
    private val insertCallback: WebSocketDb.ResultCallback?
) :
    Lambda<Unit>(1), (AnkoAsyncContext<WebSocketDb>) -> Unit {

    override fun invoke(doAsync: AnkoAsyncContext<WebSocketDb>) {
        var database: SQLiteDatabase? = null
        try {
            database = AccountUtils.accountManager().currentAccount().databaseHelper.writableDatabase
            database.beginTransaction()
            val values = ContentValues()
            values.put("id", bean.id)
            values.put("type", bean.type)
            values.put("data", Gson().toJson(bean.data))
            // Because id is the primary key, replace overwrites any existing row with the same id
            // instead of failing.
            database.replace("websocket", null, values)
            database.setTransactionSuccessful()

        } catch (e2: Throwable) {
            try {
                e2.printStackTrace()
            } finally {
                database?.endTransaction()
            }
            insertCallback?.apply {
                doAsync.uiThread(OnInsertFailure(this))
            }
            return
        }
        // This runs only after setTransactionSuccessful, so this endTransaction commits. A throw
        // while committing is still reported as an insert failure.
        try {
            database?.endTransaction()
        } catch (e3: Throwable) {
            e3.printStackTrace()
            insertCallback?.apply {
                doAsync.uiThread(OnInsertFailure(this))
            }
            return
        }

        insertCallback?.apply {
            doAsync.uiThread(OnInsertSuccess(this))
        }
    }

    class OnInsertSuccess(private val insertCallback: WebSocketDb.ResultCallback) : Lambda<Unit>(1),
        (WebSocketDb) -> Unit {

        override fun invoke(p1: WebSocketDb) {
            insertCallback.onSuccess()
        }
    }

    class OnInsertFailure(private val insertCallback: WebSocketDb.ResultCallback) : Lambda<Unit>(1),
        (WebSocketDb) -> Unit {

        override fun invoke(p1: WebSocketDb) {
            insertCallback.onError()
        }

    }


}
