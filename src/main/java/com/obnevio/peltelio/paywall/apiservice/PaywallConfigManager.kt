/*
 * Keeps the account's paywall and free-trial info as JSON in a local file and decides from it
 * whether math blocks may be used. refreshPaywallInfo and fetchPaywallInfo call the server on the
 * IO scheduler and pass each reply to saveConfig, which writes the file and then stamps
 * PAYWALL_INFO_UPDATE_TIME. loadConfig reads that file and falls back to the bundled
 * sn_config.json asset. That timestamp is the shared state: isInfoStale measures against it, so a
 * failed request or write leaves it unchanged and the next refresh tries again.
 */
package com.obnevio.peltelio.paywall.apiservice

import android.text.TextUtils
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.mindmap.paywall.FreeTrialRegistrar
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.peltelio.paywall.model.PaywallInfo
import logging3.Timber as Logger
import app.notes.NoteBlockType
import app.usestate.UseStatus
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

class PaywallConfigManager {

    companion object {
        private val instance = PaywallConfigManager()
        /**
         * Computed once, when the companion is initialized, from the account current at that
         * moment; it does not change afterwards.
         */
        private val configFilePath = AccountUtils.file().getRootPath().toString() + "/" + "sn_config_" + AccountUtils.accountManager().account.userId

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun saveConfig(self: PaywallConfigManager, config: PaywallInfo) {
            var configFile = File(configFilePath)
            if (!configFile.exists()) {
                configFile.createNewFile()
            }
            // Write errors are caught here instead of thrown, and result records whether the write
            // succeeded.
            val result = kotlin.runCatching {
                // write
                val outputStreamWriter: OutputStreamWriter = OutputStreamWriter(FileOutputStream(configFile))
                val writer = BufferedWriter(outputStreamWriter)
                // use closes the writer and, through it, the file stream, even if write throws.
                writer.use {
                    writer.write(
                        Gson().toJson(config)
                    )
                    writer.flush()
                }
            }
            // The timestamp only moves forward after a successful write, so a stale file never
            // looks fresh.
            if (result.isSuccess) {
                AccountUtils.accountManager().account.statsTracker.PAYWALL_INFO_UPDATE_TIME.value = System.currentTimeMillis()
            }
        }

        @JvmStatic
        fun getShared() = getInstance()
    }

    /**
     * The free-trial registration runs on every call; the network request runs only for a usable
     * account whose info is stale or when the test preference forces it.
     */
    fun refreshPaywallInfo() {
        FreeTrialRegistrar.registerFreeTrial()
        if (AccountUtils.accountManager().account.isUsable) {
            if (AppPrefs.TestPrefs.forceUpdatePaywallInfo.value || isInfoStale()) {
                // This catch only covers errors while the request is being set up; errors from the
                // request itself reach SyncErrorIgnorer.
                try {
                    val account = AccountUtils.accountManager().account
                    val retrofitManager = RetrofitManager.getInstance()
                    if (retrofitManager.retrofit == null) {
                        retrofitManager.reset()
                    }
                    // The non-null assertion relies on reset() having created a Retrofit instance;
                    // if it did not, the exception lands in the catch below.
                    val retrofit = retrofitManager.retrofit!!
                    retrofit.create(PaywallApi::class.java)
                        .getFreeTrialInfo(account.getAccountInfo().authToken ?: "")
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(
                            {
                                // The reply is written to disk on the IO thread.
                                saveConfig(this, it)
                            },
                            SyncErrorIgnorer,
                            io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer()
                        )
                } catch (ex: Throwable) {
                    // failures are ignored
                }
            }
        }
    }

    /**
     * Unlike refreshPaywallInfo, this sends a request every time, whatever the account's usability
     * or the data's age, and has no catch around the setup.
     */
    fun fetchPaywallInfo(action: () -> Unit) {
        val account = AccountUtils.accountManager().account
        val retrofitManager = RetrofitManager.getInstance()
        if (retrofitManager.retrofit == null) {
            retrofitManager.reset()
        }
        val retrofit = retrofitManager.retrofit!!
        // doOnComplete runs action after the emitted reply has been saved, and never when the
        // request fails.
        retrofit.create(PaywallApi::class.java)
            .updateFreeTrial(account.getAccountInfo().authToken ?: "")
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnComplete(ActionRunnable(action))
            .subscribe(
                {
                    saveConfig(this, it)
                },
                SubscribeErrorIgnorer,
                io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    fun loadConfig(): PaywallInfo? {
        val configFile = File(configFilePath)
        // A file that cannot be parsed gives null here, so it falls back to the bundled asset just
        // like a missing file.
        var config: PaywallInfo? = if (!configFile.exists()) null else parseConfig(FileInputStream(configFile))
        // If the asset is missing or unreadable too, null is returned.
        if (null == config) config = kotlin.runCatching {
            parseConfig(Evernote.getAppContext().resources.assets.open("sn_config.json"))
        }.getOrNull()
        return config
    }

    /**
     * Joining lines without separators is harmless for JSON, where line breaks are only
     * whitespace. Empty content or a parse error yields null.
     */
    private fun parseConfig(input: InputStream): PaywallInfo? {
        return kotlin.runCatching {
            val readerInputStream = InputStreamReader(input)
            val inputStreamReader = BufferedReader(readerInputStream)
            val sb = StringBuilder()
            inputStreamReader.forEachLine {
                sb.append(it)
            }
            Gson().fromJson(sb.toString(), PaywallInfo::class.java)
        }.getOrNull()
    }

    /**
     * Returns false whenever no config loads, no entry matches, or an exception occurs.
     */
    fun canUseMathBlock(): Boolean {
        try {
            val paywallInfo = loadConfig()
            if (paywallInfo == null) return false
            // 如果第一次拉下来就已经是使用状态
            // 给予一天的时间毕内都可以正常使用，超过一天就需要检测权限
            if (paywallInfo.freeTrialStatus == UseStatus.USING.code && !isInfoStale()) {
                return true
            }

            // If the trial is not active or the info is over a day old, the answer comes from the
            // entry for the account's service level.
            val serviceLevel = AccountUtils.accountManager().account.getAccountInfo().serviceLevel.value
            // The first matching entry is used; if there is none, the answer is false.
            val serviceLevelData = paywallInfo.paywallData.firstOrNull { data ->
                data.serviceLevel == serviceLevel
            } ?: return false

            val mathBlockData = serviceLevelData.blockDataList.firstOrNull { block ->
                TextUtils.equals(block.code, NoteBlockType.MATH_BLOCK.type)
            }

            // A missing math-block entry or a null canUseModel counts as not allowed.
            return mathBlockData?.canUseModel ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            // The error is only logged; the method then falls through to return false.
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, e, "canUseMathBlock Got an error: ")
            }
        }
        return false
    }

    private fun isInfoStale(): Boolean {
        // The limit is 86,400,000 ms. A save 25 hours ago gives 90,000,000, which is stale.
        // Exactly 24 hours is not stale, because the comparison is strict.
        return (System.currentTimeMillis() - AccountUtils.accountManager().account.statsTracker.PAYWALL_INFO_UPDATE_TIME.value) > 24 * 60 * 60 * 1000
    }

    /**
     * Passing an explicit error consumer keeps RxJava from sending failed requests to its global
     * error handler; the error is dropped.
     */
    private object SyncErrorIgnorer : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            // do nothing
        }
    }

    private object SubscribeErrorIgnorer : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            // do nothing
        }
    }
}
