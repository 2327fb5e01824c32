/*
 * Parses a device-list response inside an Rx subscription and copies the first bound device into
 * SoldeLioManager, or recycles the local device when the list is empty. The action callback runs
 * only after a 2xx status, parsable JSON and a commonResponse code of 0. The emitter is never
 * signalled, so the observable neither emits nor completes.
 */
package com.obnevio.everheadset.helper

import com.obnevio.everheadset.SoldeLioManager
import logging3.Timber as Logger
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class BudsListSubscriber(
    private val statusCode: Int,
    private val response: String?,
    private val action: () -> Unit
) : ObservableOnSubscribe<Any> {
    override fun subscribe(e: ObservableEmitter<Any>) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_BUDS] - pull soldelio list onSuccess statusCode = $statusCode, response = $response, currentThread.name = ${Thread.currentThread().name}")
        }
        // Non-2xx statuses are logged above and otherwise ignored, and neither the manager nor the
        // action is touched.
        if (statusCode in 200..299) {
            try {
                // A null response becomes an empty string, which JSONObject rejects with
                // JSONException, caught below.
                val data = JSONObject(response ?: "")
                val commonResponse = data.optJSONObject("commonResponse")
                val code = commonResponse?.optInt("code")
                // code is null when commonResponse is missing, so that case also skips every
                // update and the action.
                if (code == 0) {
                    val equipmentList = data.optJSONArray("equipmentList")
                    val soldeLioDevice = equipmentList?.length() ?: 0
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[EVER_BUDS] - 云端绑定的EverBUDS数量 = $soldeLioDevice")
                    }
                    if (equipmentList != null && equipmentList.length() > 0) {
                        //直接取第一条作为记录在本地
                        val soldeLioDevice = equipmentList[0] as JSONObject
                        val jsonStr = soldeLioDevice.toString()
                        SoldeLioManager.getInstance().setSoldeLioDeviceData(jsonStr)
                    } else {
                        //列表为空执行回收动作
                        SoldeLioManager.getInstance().recycleDevice()
                    }
                    action.invoke()
                }
            } catch (e: JSONException) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[EVER_BUDS] - pull EverBUDS list ex = $e")
                }
            }

        }
    }
}
