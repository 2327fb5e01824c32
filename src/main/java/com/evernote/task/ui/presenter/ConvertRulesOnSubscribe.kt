/*
 * Asks the sync server to convert the given rule guids and emits one converted pair. On subscribe
 * it builds a JSON body from the guids, adds user-agent, user-id and authorization parameters, and
 * runs the request on the subscribing thread. It logs the status code, then blocks on the
 * conversion coroutine before emitting and completing.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.sync.TaskSyncService
import com.evernote.task.util.TaskUtil
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlinx.coroutines.runBlocking
import kotlin.Pair as Pair2
import interceptor.AppEventBusHolder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.task.calendar.helper.logSyncAction
import device.DeviceInfo
import com.evernote.util.AccountUtils

class ConvertRulesOnSubscribe(
    val ruleGuids: Array<String>
) : ObservableOnSubscribe<Pair2<*, *>> {

    override fun subscribe(emitter: ObservableEmitter<Pair2<*, *>>) {
        val bodyJsonObject = JsonObject()
        val jsonArray = JsonArray()
        ruleGuids.forEach {
            jsonArray.add(it)
        }
        // With an empty ruleGuids array the request is still sent, carrying an empty "ruleGuid"
        // array.
        bodyJsonObject.add("ruleGuid", jsonArray)
        val request = AppEventBusHolder.getInstance().newRequest().apply {
            url(TaskUtil.getBaseUrl() + "/third/tasks/sync/convertToRfcRule")
            addParam("userAgent", DeviceInfo.getUserAgent())
            // This line reads the current account directly, so subscribing with no signed-in
            // account fails here before any request is sent.
            addParam("userId", AccountUtils.accountManager().account.userId.toString())
            addParam("authorization", TaskSyncService.getAuthorization())
            body(bodyJsonObject.toString())
        }
        // The response code is only logged, not checked, so a non-success response still goes on
        // to convertTaskCoroutine.
        val response = request.execute()
        logSyncAction("convertTask response code: ${response.code}")
        // runBlocking holds the subscribing thread until the coroutine returns. RxJava's create
        // routes any exception thrown in subscribe to onError, so onComplete is never reached
        // after a failure.
        emitter.onNext(runBlocking { convertTaskCoroutine(response) })
        emitter.onComplete()
    }
}
