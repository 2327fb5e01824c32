/*
 * Runs background upkeep on the current account's local SQLite database. Each public method
 * returns at once and does its work on an Anko background thread, inside one transaction on the
 * database taken from the current account's helper. cleanUpMessages deletes messages that carry a
 * marker text and then prunes or refreshes their threads. fetchUsersInfo collects identity ids
 * that have no user info and sends them in one request from the UI thread. insertAttachment writes
 * one attachment row and reports back through FinishCallback on the UI thread.
 */
package com.obnevio.profile.db

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import com.evernote.task.util.ShardUrlUtils
import com.evernote.util.AccountUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import interceptor.AppEventBusHolder as ApiRequest
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * A stateless singleton; AnkoLogger supplies the loggerTag used by all the Log calls below.
 */
object ProfileDbMaintenance : AnkoLogger {

    /**
     * The transaction in this method spans both passes, so the thread pass sees the message
     * deletions made by the first pass, and all changes commit together.
     */
    @SuppressLint("Recycle")
    fun cleanUpMessages() {
        doAsync {
            var database: SQLiteDatabase? = null
            try {
                // If no current account or helper is available, the method logs the stack trace
                // and quits before starting a transaction.
                database = AccountUtils.accountManager().currentAccount().databaseHelper.writableDatabase
            } catch (e: Exception) {
                e.printStackTrace()
                return@doAsync
            }

            try {
                database!!.beginTransaction()
                // Columns are read by position from SELECT *, so they depend on the table's column
                // order: 0 is taken as the message id and 4 as the body.
                var cursorTemp = database!!.rawQuery("SELECT * from messages", null)
                if (cursorTemp != null) {
                    if (cursorTemp.moveToFirst()) {
                        while (!cursorTemp.isAfterLast) {
                            try {
                                val msgId = cursorTemp.getString(0)
                                val msgBody = cursorTemp.getString(4)
                                if (!TextUtils.isEmpty(msgBody)) {
                                    // The match is case-sensitive and can occur anywhere in the
                                    // body; each matching message is deleted by its id.
                                    if (msgBody.contains("<msg>当前版本不支持此功能", false)) {
                                        database!!.delete("messages", "message_id = ?", arrayOf(msgId))
                                    }
                                }

                            } catch (ex: Exception) {
                                if (Log.isLoggable(loggerTag, Log.INFO)) {
                                    Log.i(loggerTag, ex.toString())
                                }

                            } finally {
                                // The cursor advances in finally, so a row that throws is logged
                                // and skipped rather than looping forever.
                                cursorTemp.moveToNext()
                            }
                        }
                    }
                    cursorTemp.close()
                }

                // The second pass visits every thread once, using column 0 as the thread id.
                cursorTemp = database!!.rawQuery("SELECT * from message_threads", null)
                if (cursorTemp != null) {
                    if (cursorTemp.moveToFirst()) {
                        while (!cursorTemp.isAfterLast) {
                            try {
                                val threadId: String = cursorTemp.getString(0)

                                if (Log.isLoggable(loggerTag, Log.INFO)) {
                                    Log.i(loggerTag, threadId.toString())
                                }


                                var cursorMsg: Cursor
                                cursorMsg = database!!.rawQuery("SELECT * from messages WHERE message_thread_id = ?", arrayOf(threadId))

                                if (Log.isLoggable(loggerTag, Log.INFO)) {
                                    Log.i(loggerTag, cursorMsg.count.toString())
                                }

                                // A thread left with no messages is deleted. For example, a thread
                                // whose only message was removed by the first pass ends up here.
                                if (cursorMsg.count == 0) {
                                    database!!.delete("message_threads", "message_thread_id = ?", arrayOf(threadId))
                                } else {
                                    // Otherwise the last row of the per-thread query, in whatever
                                    // order SQLite returns it, becomes last_read_message_id.
                                    // Because the query has no ORDER BY, that row is not
                                    // necessarily the newest.
                                    if (cursorMsg.moveToLast()) {
                                        val newContentValues = ContentValues()
                                        newContentValues.put("last_read_message_id", cursorMsg.getString(0))
                                        database!!.update("message_threads", newContentValues, "message_thread_id = ?", arrayOf(threadId))
                                    }
                                }
                                cursorMsg.close()

                            } catch (ex: Exception) {
                                if (Log.isLoggable(loggerTag, Log.INFO)) {
                                    Log.i(loggerTag, ex.toString())
                                }

                            } finally {
                                cursorTemp.moveToNext()
                            }
                        }
                    }
                    cursorTemp.close()
                }

                // The transaction is marked successful only if both passes finish without an
                // exception escaping; otherwise endTransaction rolls everything back.
                database!!.setTransactionSuccessful()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            } finally {
                database!!.endTransaction()
            }
        }
    }
    
    /**
     * 获取失效的用户信息
     */
    fun fetchUsersInfo() {
        // Does nothing unless AccountUtils.accountManager().isLoggedIn() is true.
        if (!AccountUtils.accountManager().isLoggedIn()) {
            return
        }

        // The array is filled on the background thread and then read in the uiThread block, which
        // runs after the database work ends.
        val jArrayAllUsers = JsonArray()

        doAsync {
            var database: SQLiteDatabase? = null
            try {
                database = AccountUtils.accountManager().currentAccount().databaseHelper.writableDatabase
                database!!.beginTransaction()
                // Rows are read by position. Column 6 is used as the identity id, and column 2 as
                // the user info id whose emptiness marks the identity for fetching.
                val cursorUsers = database!!.rawQuery("SELECT * from identities", null)
                if (cursorUsers.moveToFirst()) {
                    while (!cursorUsers.isAfterLast) {
                        try {
                            val identityId: String = cursorUsers.getString(6)
                            val mUsrinfoId: String = cursorUsers.getString(2)
                            if (TextUtils.isEmpty(mUsrinfoId)) {
                                if (Log.isLoggable(loggerTag, Log.INFO)) {
                                    Log.i(loggerTag, "userId --- $identityId")
                                }
                                var valueExists = false
                                // A linear scan removes duplicates. For example, identity ids a,
                                // b, a with empty info yield [a, b].
                                for (i in 0 until jArrayAllUsers.size()) {
                                    if (jArrayAllUsers[i].asString == identityId) {
                                        valueExists = true
                                    }
                                }
                                if (!valueExists) {
                                    jArrayAllUsers.add(identityId)
                                }
                            }

                        } catch (ex: Exception) {
                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, ex.toString())
                            }

                        } finally {
                            cursorUsers.moveToNext()
                        }
                    }
                }
                cursorUsers.close()

                // The transaction only reads, so committing it changes nothing in the database.
                database!!.setTransactionSuccessful()

            } catch (ex: Exception) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, ex.toString())
                }

            } finally {
                database?.endTransaction()
            }

            // This block runs even if the database work failed, so it may send a partly filled
            // list.
            uiThread {

                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, jArrayAllUsers.toString())

                }

                // 去旧索要缺失的用户信息
                if (jArrayAllUsers.size() != 0) {

                    // The endpoint path is appended to the account's service URL.
                    var url: String = AccountUtils.accountManager().currentAccount().info().serviceUrl()

                    url += "/third/profile/fetchUsersInfoById"

                    // The body is JSON with the id array under Id, the auth token, and
                    // needAuditNickname set to false.
                    val params = JsonObject()
                    params.add("Id", jArrayAllUsers)
                    params.addProperty("token", AccountUtils.accountManager().currentAccount().authToken)
                    params.addProperty("needAuditNickname", false)

                    val apiRequest = ApiRequest.getInstance().newRequest()
                    apiRequest.url(url)
                    apiRequest.body(params.toString())
                    // FetchUsersInfoHandler receives the response; this method does not wait for
                    // it.
                    apiRequest.execute(FetchUsersInfoHandler())
                }
            }
        }

    }


    /**
     * The callback is invoked exactly once on every path: right away when shardId is empty,
     * otherwise on the UI thread after the write succeeds or fails.
     */
    fun insertAttachment(guid: String, shardId: String, userId: Int, callback: FinishCallback) {
        // An empty shardId skips the database and calls finish on the caller's thread.
        if (TextUtils.isEmpty(shardId)) {
            callback.finish()
            return
        }

        doAsync {
            var database: SQLiteDatabase? = null
            try {
                database = AccountUtils.accountManager().currentAccount().databaseHelper.writableDatabase
                database!!.beginTransaction()
                // The row is stored as type 1 with message and thread ids of 0, so it is not tied
                // to any message yet; both URLs are derived from the shard id.
                val headerValues = ContentValues()
                headerValues.put("guid", guid)
                headerValues.put("message_id", 0)
                headerValues.put("message_thread_id", 0)
                headerValues.put("ordering", 0)
                headerValues.put("shard_id", shardId)
                headerValues.put("type", 1)
                headerValues.put("user_id", userId)
                headerValues.put("note_store_url", ShardUrlUtils.noteStoreUrl(shardId))
                headerValues.put("web_prefix_url", ShardUrlUtils.webPrefixUrl(shardId))
                headerValues.put("snippet", "")
                // replace inserts the row, or replaces an existing one that conflicts on a unique
                // key, so repeated calls with the same key keep a single row.
                database!!.replace("message_attachments", null, headerValues)
                database!!.setTransactionSuccessful()
                uiThread {
                    callback.finish()
                }
            } catch (exp: Exception) {
                // A failure is swallowed apart from the callback, so callers cannot tell success
                // from failure.
                uiThread {
                    callback.finish()
                }
            } finally {
                database?.endTransaction()
            }
        }
    }

    /**
     * Implemented by callers that need to know when insertAttachment is done; it carries no
     * result.
     */
    interface FinishCallback {
        fun finish()
    }

}
