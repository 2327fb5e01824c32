package com.obnevio.websocket.db

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.websocket.bean.WebSocketReceiveBean
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

object WebSocketDb : AnkoLogger {

    fun insert(bean: WebSocketReceiveBean) {
        doAsync(task = WebSocketInsertTask(bean, null))
    }

    @SuppressLint("Recycle")
    fun loadAll(callback: ReceiveListCallback) {
        doAsync {
            val logs = ArrayList<WebSocketReceiveBean>()
            try {
                val db = AccountUtils.accountManager().currentAccount().databaseHelper.writableDatabase
                try {
                    db.beginTransaction()
                    val cursor: Cursor = db.rawQuery("SELECT * from websocket", null)
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            try {
                                val bean = WebSocketReceiveBean()
                                bean.id = cursor.getString(0)
                                bean.type = cursor.getString(1)
                                bean.data = Gson().fromJson(cursor.getString(2), WebSocketReceiveBean.Data::class.java)

                                // only entries from the last 182 days
                                val limitTime = System.currentTimeMillis() - 182L * 24 * 60 * 60 * 1000
                                if (bean.data.time.toLong() > limitTime) {
                                    logs.add(bean)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                                cursor.moveToNext()
                            }
                        }
                    }
                    db.setTransactionSuccessful()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    db.endTransaction()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                logs.reverse()
                callback.onLoaded(logs)
            }
        }
    }

    @SuppressLint("Recycle")
    fun countUnread(callback: CountCallback) {
        doAsync {
            var unreadCount = 0
            try {
                val db = AccountUtils.accountManager().currentAccount().databaseHelper.writableDatabase
                try {
                    db.beginTransaction()
                    val cursor: Cursor = db.rawQuery("SELECT * from websocket", null)
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            try {
                                val bean = WebSocketReceiveBean()
                                bean.id = cursor.getString(0)
                                bean.type = cursor.getString(1)
                                bean.data = Gson().fromJson(cursor.getString(2), WebSocketReceiveBean.Data::class.java)

                                val limitTime = System.currentTimeMillis() - 182L * 24 * 60 * 60 * 1000
                                if (bean.data.time.toLong() > limitTime
                                        && !bean.data.isRead
                                        && bean.shouldCountAsUnread()) {
                                    unreadCount++
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                                cursor.moveToNext()
                            }
                        }
                    }
                    db.setTransactionSuccessful()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    db.endTransaction()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                callback.onCount(unreadCount)
            }
        }
    }

    @SuppressLint("Recycle")
    fun markRead(id: String, callback: ResultCallback?) {
        doAsync {
            try {
                val db: SQLiteDatabase = AccountUtils.accountManager().currentAccount().databaseHelper.writableDatabase
                try {
                    db.beginTransaction()
                    val sql = StringBuilder()
                    sql.append("SELECT * from ")
                            .append("websocket")
                            .append(" WHERE ")
                            .append("id")
                            .append(" = ?")

                    val cursor: Cursor = db.rawQuery(sql.toString(), arrayOf(id))
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            try {
                                val type: String = cursor.getString(1)
                                val data: String = cursor.getString(2)
                                val dataBean = Gson().fromJson<WebSocketReceiveBean.Data>(data, WebSocketReceiveBean.Data::class.java)
                                dataBean.isRead = true

                                val json: String = Gson().toJson(dataBean)
                                if (Log.isLoggable(WebSocketDb.loggerTag, 4)) {
                                    Log.i(WebSocketDb.loggerTag, json?.toString() ?: "null")
                                }
                                val values = ContentValues()
                                values.put("id", id)
                                values.put("type", type)
                                values.put("data", json)

                                val where = StringBuilder()
                                where.append("id =?")
                                val whereArgs = arrayOf(id)
                                db.update("websocket", values, where.toString(), whereArgs)
                            } catch (e: java.lang.Exception) {
                                if (Log.isLoggable(WebSocketDb.loggerTag, 4)) {
                                    Log.i(WebSocketDb.loggerTag, e?.toString() ?: "null")
                                }
                            } finally {
                                cursor.moveToNext()
                            }
                        }
                    }
                    db.setTransactionSuccessful()
                } catch (e: java.lang.Exception) {
                    if (Log.isLoggable(WebSocketDb.loggerTag, 4)) {
                        Log.i(WebSocketDb.loggerTag, e?.toString() ?: "null")
                    }
                } finally {
                    db.endTransaction()
                }
            } catch (e: java.lang.Exception) {
                if (Log.isLoggable(WebSocketDb.loggerTag, 4)) {
                    Log.i(WebSocketDb.loggerTag, e?.toString() ?: "null")
                }
            }
            uiThread {
                callback?.onSuccess()
            }
        }
    }

    @SuppressLint("Recycle")
    fun markAllRead(callback: ResultCallback?) {
        doAsync {
            try {
                val db: SQLiteDatabase = AccountUtils.accountManager().currentAccount().databaseHelper.writableDatabase
                try {
                    db.beginTransaction()
                    val sql = StringBuilder()
                    sql.append("SELECT * from ")
                            .append("websocket")

                    val cursor: Cursor = db.rawQuery(sql.toString(), null)
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            try {
                                val id = cursor.getString(0)
                                val type = cursor.getString(1)
                                val data = cursor.getString(2)
                                val dataBean = Gson().fromJson<WebSocketReceiveBean.Data>(data, WebSocketReceiveBean.Data::class.java)
                                if (!dataBean.isRead) {
                                    dataBean.isRead = true

                                    val json = Gson().toJson(dataBean)
                                    val values = ContentValues()
                                    values.put("id", id)
                                    values.put("type", type)
                                    values.put("data", json)

                                    val where = "id = ?"
                                    val whereArgs = arrayOf(id)
                                    db.update("websocket", values, where, whereArgs)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                                cursor.moveToNext()
                            }
                        }
                    }
                    db.setTransactionSuccessful()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    db.endTransaction()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread { callback?.onSuccess() }
        }
    }

    @SuppressLint("Recycle")
    fun markAgreed(id: String, agree: String, callback: ResultCallback) {
        doAsync {
            try {
                val db: SQLiteDatabase = AccountUtils.accountManager().currentAccount().databaseHelper.writableDatabase
                try {
                    db.beginTransaction()
                    val sql = StringBuilder()
                    sql.append("SELECT * from ").append("websocket")
                            .append(" WHERE ").append("id")
                            .append(" = ?")

                    val cursor: Cursor = db.rawQuery(sql.toString(), arrayOf(id))
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            try {
                                val type: String = cursor.getString(1)
                                val data: String = cursor.getString(2)
                                val dataBean = Gson().fromJson<WebSocketReceiveBean.Data>(data, WebSocketReceiveBean.Data::class.java)
                                dataBean.agree = agree
                                dataBean.isRead = true

                                val values = ContentValues()
                                values.put("id", id)
                                values.put("type", type)
                                values.put("data", Gson().toJson(dataBean))

                                val where = StringBuilder()
                                where.append("id =?")
                                val whereArgs = arrayOf(id)
                                db.update("websocket", values, where.toString(), whereArgs)
                            } catch (e: java.lang.Exception) {
                                if (Log.isLoggable(WebSocketDb.loggerTag, 4)) {
                                    Log.i(WebSocketDb.loggerTag, e?.toString() ?: "null")
                                }
                            } finally {
                                cursor.moveToNext()
                            }
                        }
                    }
                    db.setTransactionSuccessful()
                } catch (e: java.lang.Exception) {
                    if (Log.isLoggable(WebSocketDb.loggerTag, 4)) {
                        Log.i(WebSocketDb.loggerTag, e?.toString() ?: "null")
                    }
                } finally {
                    db.endTransaction()
                }
            } catch (e: java.lang.Exception) {
                if (Log.isLoggable(WebSocketDb.loggerTag, 4)) {
                    Log.i(WebSocketDb.loggerTag, e?.toString() ?: "null")
                }
            }
            uiThread {
                callback.onSuccess()
            }
        }
    }

    /** Deletes the stored message with this id, then tells the callback on the main thread. */
    fun deleteById(id: String, callback: ResultCallback?) {
        doAsync {
            var deleted = false
            try {
                val db: SQLiteDatabase = AccountUtils.accountManager().currentAccount().databaseHelper.writableDatabase
                deleted = db.delete("websocket", "id = ?", arrayOf(id)) > 0
            } catch (e: java.lang.Exception) {
                if (Log.isLoggable(WebSocketDb.loggerTag, 4)) {
                    Log.i(WebSocketDb.loggerTag, e.toString())
                }
            }
            uiThread {
                if (deleted) callback?.onSuccess() else callback?.onError()
            }
        }
    }

    interface ReceiveListCallback {
        fun onLoaded(logs: ArrayList<WebSocketReceiveBean>)
    }

    interface CountCallback {
        fun onCount(count: Int)
    }

    interface ResultCallback {
        fun onSuccess()
        fun onError()
    }
}
