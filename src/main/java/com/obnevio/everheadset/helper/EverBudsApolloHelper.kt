/*
 * Groups static helpers for the EverBuds code. They read the OTA upgrade config from the remote
 * config store, pack an id into four bytes and check BLE manufacturer data for a known broadcast
 * id. They also log with a tag prefix and start or resume coroutines so that a failure in the
 * first step reaches the completion continuation. The helpers share no state, and each call stands
 * alone.
 */
package com.obnevio.everheadset.helper

import android.util.Log
import app.ble.PenType
import com.evernote.util.StringUtils2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.everheadset.update.EverBudsUpGradeConfigBean
import app.config2.ConfigManager as Apollo
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith
import logging3.Timber as Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

object EverBudsApolloHelper {

    /**
     * 加载ApolloConfig配置中的ota升级配置项
     */
    @JvmStatic
    fun loadUpgradeConfig(): EverBudsUpGradeConfigBean {
        // A missing key yields the empty default, and the check below returns a default bean for
        // it.
        val everRecUpGradeConfigInfo = Apollo.getInstance().getValue("soldelio_ota_info", "")
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - everRecUpGradeConfigInfo:$everRecUpGradeConfigInfo ")
        }
        if (StringUtils2.isEmpty(everRecUpGradeConfigInfo)) {
            return EverBudsUpGradeConfigBean()
        }
        var everBudsUpgradeConfig: EverBudsUpGradeConfigBean? = null
        try {
            everBudsUpgradeConfig = Gson().fromJson<EverBudsUpGradeConfigBean>(everRecUpGradeConfigInfo, object : TypeToken<EverBudsUpGradeConfigBean>() {}.type)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - everRecUpGradeConfigBean:$everBudsUpgradeConfig ")
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - get everrecFirmware error:${e.message}")
            }
        }
        // A parse failure is logged and, like an empty value, falls back to a fresh default bean,
        // so callers never get null.
        return everBudsUpgradeConfig ?: EverBudsUpGradeConfigBean()
    }

    @JvmStatic
    fun toBigEndianBytes(id: Long): ByteArray {
        // Keeps only the low 32 bits, most significant first: 258 (0x102) gives [0, 0, 1, 2];
        // higher bits are dropped.
        return byteArrayOf(
            (id shr 24).toByte(),
            (id shr 16).toByte(),
            (id shr 8).toByte(),
            id.toByte()
        )
    }

    /**
     * 广播数据中是否有"XZY"前缀后紧跟已知设备的广播ID
     */
    @JvmStatic
    fun hasKnownBroadcastId(manufacturerSpecificData: ByteArray): Boolean {
        // Any exception while building the map or scanning turns into false through the onFailure
        // branch.
        runCatching {
            // Rebuilt on every call from all PenType values except UNKNOWN and keyed by broadcast
            // id; only key presence is used.
            val bleBroadcastIdMap = HashMap<Byte, PenType>().apply {
                PenType.values().forEach {
                    if (it == PenType.UNKNOWN) {
                        return@forEach
                    }
                    put(it.bleBroadcastId, it)
                }
            }
            // Tests each start index up to size minus 4 so that it+3 stays in bounds, and data
            // shorter than four bytes gives an empty range and false. Example: a 6-byte array
            // tests indices 0, 1 and 2.
            return (0 until manufacturerSpecificData.size - 3).any {
                manufacturerSpecificData[it] == 0x58.toByte() &&
                        manufacturerSpecificData[it + 1] == 0x5a.toByte() &&
                        manufacturerSpecificData[it + 2] == 0x59.toByte() &&
                        bleBroadcastIdMap.containsKey(manufacturerSpecificData[it + 3])
            }
        }.fold(
            onSuccess = {
                return it
            },
            onFailure = {
                return false
            }
        )
    }


    @JvmStatic
    fun loge(tag: String?, msg: String?) {
        Log.e("SecurityComp10200303: $tag", msg)
    }

    @JvmStatic
    fun logi(tag: String?, msg: String?) {
        Log.i("SecurityComp10200303: $tag", msg)
    }

    @JvmStatic
    public fun Continuation<*>.resumeWithException(e: Throwable): Nothing {  resumeWith(Result.failure(e)); throw e }

    @JvmStatic
    @OptIn(InternalCoroutinesApi::class)
    public fun <T> (suspend () -> T).startCoroutine(
        completionCallback: kotlin.coroutines.Continuation<T>
    )  {
        // Creates the coroutine without interception, wraps it with the context's dispatcher and
        // resumes it. A throwable escaping the start goes to completionCallback, which then
        // rethrows it.
        try {
            createCoroutineUnintercepted(completionCallback).intercepted().resumeCancellableWith(Result.success(Unit))
        } catch (e: Throwable) {
            completionCallback.resumeWithException(e)
        }
    }

    @JvmStatic
    @OptIn(InternalCoroutinesApi::class)
    public fun <R, T> (suspend R.() -> T).startCoroutineWithReceiver(
        receiver: R,
        completionCallback: Continuation<T>,
        onCancellation: ((cause: Throwable) -> Unit)? = null
    ) {
        try {
            // Works like startCoroutine, but runs the block with receiver and passes
            // onCancellation on to the cancellable resume.
            createCoroutineUnintercepted(receiver, completionCallback).intercepted()
                .resumeCancellableWith(Result.success(Unit), onCancellation)
        } catch (e: Throwable) {
            completionCallback.resumeWithException(e)
        }
    }

    @JvmStatic
    @OptIn(InternalCoroutinesApi::class)
    public fun Continuation<Unit>.resumeCancellable(completionCallback: Continuation<*>) {
        try {
            // Resumes this continuation through its dispatcher; a failure goes to the separate
            // completionCallback rather than to this one.
            intercepted().resumeCancellableWith(Result.success(Unit))
        } catch (e: Throwable) {
            completionCallback.resumeWithException(e)
        }
    }
}
