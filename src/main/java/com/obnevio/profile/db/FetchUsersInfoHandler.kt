/*
 * Takes a JSON reply listing contacted users and, for each one, starts a background task that
 * scans the identities table and writes a display name into every row whose seventh column equals
 * that user's id. The name is the nickname, else the email, else the phone. Each task opens its
 * own transaction on the account's writable database, marks it successful after an update, and in
 * its finally block closes the cursor and ends the transaction. Exceptions at the outer, per-task
 * and per-row levels are logged at INFO when loggable and otherwise dropped; onFailure does
 * nothing.
 */
package com.obnevio.profile.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import app.net.callback.ResponseHandler as Callback
import com.google.gson.Gson
import com.obnevio.profile.bean.FetchUsersInfoById
import com.evernote.util.AccountUtils
import org.jetbrains.anko.doAsync

internal class FetchUsersInfoHandler : Callback() {
    override fun onSuccess(statusCode: Int, response: String?) {
        try {
            val gson = Gson()
            // A parse failure or a null contactedUsers list throws here or on the next line, and
            // the outer catch only logs it, so no task is scheduled.
            val fetchUsersInfoById: FetchUsersInfoById = gson.fromJson(response, FetchUsersInfoById::class.java)
            // 用联系人的昵称、邮箱或手机号更新identities表中对应用户的名称
            for (i in fetchUsersInfoById.data?.contactedUsers!!.indices) {
                // Only the index i is captured, and each task reads the list again. Every user
                // gets its own task and its own transaction.
                ProfileDbMaintenance.doAsync {
                    val contactedUsers = fetchUsersInfoById.data?.contactedUsers!![i]
                    var database: SQLiteDatabase? = null
                    var openCursor: Cursor? = null
                    try {
                        database = AccountUtils.accountManager().getAccount().getDatabaseHelper().writableDatabase
                        database.beginTransaction()
                        // Matching happens in Kotlin rather than in SQL, so every row of the table
                        // is read for each contacted user.
                        val cursor: Cursor = database.rawQuery("SELECT * from identities", null)
                        openCursor = cursor
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast) {
                                try {
                                    // The user id is read by column position 6. A row where this
                                    // read throws is logged by the inner catch and skipped.
                                    val userId: String = cursor.getString(6)
                                    if (userId == contactedUsers.userId) {
                                        // Worked case: nickName "" and email "a@b" gives "a@b". If
                                        // all three are empty, name stays "" and the update below
                                        // still writes that empty value.
                                        var name =""
                                        if (!TextUtils.isEmpty(contactedUsers.nickName)) {
                                            name = contactedUsers.nickName!!
                                        }
                                        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(contactedUsers.email)) {
                                            name = contactedUsers.email!!
                                        }
                                        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(contactedUsers.phone)) {
                                            name = contactedUsers.phone!!
                                        }
                                        if (!TextUtils.isEmpty(name)) {
                                            val tag = ProfileDbMaintenance.loggerTag
                                            if (Log.isLoggable(tag, Log.INFO)) {
                                                Log.i(tag, "userName --- $name")
                                            }
                                        }
                                        val values = ContentValues()
                                        values.put("name", name)
                                        // The update hits every row with this user_id. If several
                                        // rows match, each later match repeats the same write.
                                        database.update("identities",values, "user_id = ?", arrayOf(userId))
                                        // Without this call, endTransaction in the finally block
                                        // rolls the work back. It is reached only after an update
                                        // succeeds.
                                        database.setTransactionSuccessful()
                                    }
                                } catch (e: Exception) {
                                    val tag = ProfileDbMaintenance.loggerTag
                                    if (Log.isLoggable(tag, Log.INFO)) {
                                        Log.i(tag, e.toString())
                                    }
                                } finally {
                                    // Advancing in finally keeps the loop moving even when the
                                    // row's body throws.
                                    cursor.moveToNext()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        val tag = ProfileDbMaintenance.loggerTag
                        if (Log.isLoggable(tag, Log.INFO)) {
                            Log.i(tag, e.toString())
                        }
                    } finally {
                        // database stays null if getting the helper failed, so endTransaction is
                        // skipped. The cursor is closed before the transaction ends.
                        openCursor?.close()
                        database?.endTransaction()
                    }
                }
            }
        } catch (e: Exception) {
            val tag = ProfileDbMaintenance.loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString())
            }
        }
    }

    override fun onFailure(statusCode: Int, response: String?) {

    }
}
