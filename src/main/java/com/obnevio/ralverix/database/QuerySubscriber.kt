/*
 * When subscribed, runs one of three lookups chosen by mode, and argument is cast to a different
 * type in each. Mode 0 finds the page_id of the notebook's newest dot. Mode 1 hands a MaterialType
 * and the emitter to MaterialManager.getMaterialsByType. Any other mode posts a list of member ids
 * to the account service's public-user-profiles path and emits the parsed UserProFiles.
 */
package com.obnevio.ralverix.database

import material.MaterialType
import interceptor.AppEventBusHolder
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.material.vip.common.db.MaterialManager
import com.obnevio.peltelio.comment.data.entity.MemberIdsRequest
import com.obnevio.peltelio.comment.data.entity.UserProFiles
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class QuerySubscriber(private val argument: Any,
                      private val mode: Int) : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (mode) {
            0 -> {
                val notebookGuid = argument as String
                val db = AccountUtils.defaultAccount().databaseHelper.readableDatabase
                // Rows are sorted newest first, so the first row holds the latest dot's page. A
                // notebook with no dots completes without emitting anything.
                val sql =
                        "SELECT * from ralverix_dots WHERE notebook_id=? ORDER BY time DESC"
                val cursor = db.rawQuery(sql, arrayOf(notebookGuid))
                if (cursor.moveToFirst() && !cursor.isAfterLast) {
                    val i = cursor.getInt(cursor.getColumnIndex("page_id"))
                    emitter.onNext(i)
                }
                cursor.close()
                emitter.onComplete()
                return
            }
            // This branch neither emits nor completes on its own; it hands the emitter to
            // MaterialManager.
            1 -> MaterialManager.getMaterialsByType(argument as MaterialType, emitter as ObservableEmitter<ArrayList<com.obnevio.material.vip.common.bean.MaterialVip<Any>>>)
            else -> {
                val memberIds = argument as List<Int>
                val baseUrl = AccountUtils.accountManager().account.info.serviceUrl
                val request = AppEventBusHolder.getInstance().newRequest()
                // The current account's auth token and user id are sent as headers, and the id
                // list is serialized with Gson into the body.
                request.addHeader("auth", AccountUtils.accountManager()
                        .account.info.authToken)
                request.addHeader("userId", AccountUtils.accountManager()
                        .account.info.userId.toString())
                request.json(true)
                request.url("$baseUrl/third/profile/public/restful/public-user-profiles")
                request.body(Gson().toJson(MemberIdsRequest(memberIds)))
                val response = request.execute()
                // A null response, a missing body or any status other than 200 just completes,
                // with no value and no error.
                if (null != response && null != response.body
                        && response.code == 200) {
                    emitter.onNext(Gson().fromJson(response.body!!
                            .string(), UserProFiles::class.java))
                }
                emitter.onComplete()
            }
        }
    }

}
