/*
 * Wraps two RxJava calls on AiChatApi as suspending functions: one reads the AI feature switch
 * state and one sets it. Each function reads the account auth token and the device user agent, and
 * builds a request with feature type 7. It subscribes on the IO scheduler and resumes the
 * coroutine once, from either the success or the error callback. Errors are never thrown to the
 * caller: reading returns null and syncing returns false.
 */
package com.evernote.repository

import com.evernote.util.AccountUtils
import com.obnevio.ai.chat.bean.AiSwitchGetRequest
import com.obnevio.ai.chat.bean.AiSwitchSyncRequest
import com.obnevio.ai.chat.http.AiChatApi
import device.DeviceInfo
import kotlinx.coroutines.suspendCancellableCoroutine
import logging3.Timber as Logger
import kotlin.coroutines.resume

class AiSwitchRepository(
    private val aiApiService: AiChatApi
) {

    /**
     * 请求AI开关状态
     */
    suspend fun getAiSwitchStatus(): Boolean? = suspendCancellableCoroutine { continuation ->
        val xUserId = AccountUtils.accountManager().getAccount().getAccountInfo().authToken() ?: ""
        val userAgent = DeviceInfo.getUserAgent()
        val featureType = 7

        val request = AiSwitchGetRequest(featureType)

        @Suppress("CheckResult")
        aiApiService.getAiSwitch(xUserId, userAgent, request)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({ result ->
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_AI: requestGetAiSwitchStatus $result")
                }
                // Maps the switchOn text to a Boolean. "true" gives true and "false" gives false.
                // Any other string, or a missing result, data or switchOn, gives null, so null
                // means unknown rather than off.
                val isSwitchOn = result?.data?.switchOn?.let {
                    when (it) {
                        "true" -> true
                        "false" -> false
                        else -> null
                    }
                }
                // The check stops a late callback from resuming a continuation whose caller was
                // already cancelled.
                if (continuation.isActive) {
                    continuation.resume(isSwitchOn)
                }
            }, { throwable ->
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_AI: requestGetAiSwitchStatus error $throwable")
                }
                if (continuation.isActive) {
                    // Network and parsing errors are logged and reported as null, the same result
                    // as an unrecognised switch value.
                    continuation.resume(null)
                }
            }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * 同步AI开关状态
     */
    suspend fun syncAiSwitchStatus(switchStatus: String): Boolean = suspendCancellableCoroutine { continuation ->
        val xUserId = AccountUtils.accountManager().getAccount().getAccountInfo().authToken() ?: ""
        val userAgent = DeviceInfo.getUserAgent()
        val featureType = 7

        val request = AiSwitchSyncRequest(featureType, switchStatus)

        @Suppress("CheckResult")
        aiApiService.syncAiSwitch(xUserId, userAgent, request)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({ result ->
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_AI: requestSyncAiSwitchStatus $result")
                }
                // Counts as success only when the response status reports success; a null result
                // or status is treated as failure.
                val isSuccess = result?.status?.isSuccess() == true
                if (continuation.isActive) {
                    continuation.resume(isSuccess)
                }
            }, { throwable ->
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_AI: requestSyncAiSwitchStatus error $throwable")
                }
                if (continuation.isActive) {
                    // Errors resume with false instead of throwing, so callers get the same value
                    // for a failed request and a rejected one.
                    continuation.resume(false)
                }
            }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }
}
