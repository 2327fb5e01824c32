/*
 * Decides whether a marker firmware upgrade is offered and runs the upgrade check. Upgrade configs
 * are JSON strings read from ConfigManager under per-model keys and parsed with Gson.
 * selectUpgradeConfig chooses a config by pen type and current version, and isUpdateAvailable
 * compares that config's major.minor.build with the device's version. checkUpgrade starts the
 * check on the IO dispatcher inside the activity's lifecycleScope. The fallback path reports
 * through checkUpgradeAsync, which hands the result to the callback on the main thread.
 */
package com.obnevio.cyrilin.setting

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.evernote.ui.helper.DisplayUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.MarkerCommandApi
import app.ble.PenType
import app.config2.ConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import kotlinx.coroutines.delay
import com.clj.fastble.utils.EvernoteUtils.logDebug

object CyriLinOtaExt {

    fun checkUpgrade(
        activity: FragmentActivity,
        markerCommand: MarkerCommandApi,
        callback: (isSuccessToUpdate: Boolean) -> Unit
    ) {
        // Tied to the activity's lifecycle: if the activity is destroyed first, the coroutine is
        // cancelled and the callback may never run.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            checkUpgradeTask(markerCommand, callback, activity)
        }
    }

    /**
     * @description 检查升级
     * @param callBack 是否进行了固件升级
     */
    private suspend fun checkUpgradeTask(
        markerCommand: MarkerCommandApi, callBack: (isCheckSuccess: Boolean) -> Unit,
        activity: FragmentActivity?
    ) {
        // An exception from OtaConfigCoroutine is only logged and then falls through to
        // checkUpgradeAsync(false), as a null activity does, so the caller's checking UI is still
        // reset.
        try {
            // This version's check: marker type, upgrade config and storage, then the dialog or
            // the toast. Every path of OtaConfigCoroutine ends in checkUpgradeAsync.
            if (activity != null) {
                OtaConfigCoroutine(markerCommand, callBack, activity)()
                return
            }
        } catch (e: Exception) {
            "检查升级异常 $e".logDebug()
        }
        checkUpgradeAsync(callBack, false)
    }

    internal suspend fun checkUpgradeAsync(
        callBack: (isCheckSuccess: Boolean) -> Unit,
        isCheckSuccess: Boolean
    ) {
        // 需要延时时等待 500ms 后回调，否则切换到主线程回调
        return if (!DisplayUtils.isMainThread()) {
            withContext(Dispatchers.Main) {
                callBack(
                    isCheckSuccess
                )
            }
        } else {
            delay(500)
            callBack(
                isCheckSuccess
            )
        }
    }


    /**
     * 选择合适的升级配置
     * 低于 v1.0.27 的设备在 marker_ota_info_v1027 配置可用时使用该配置;
     */
    internal fun selectUpgradeConfig(
        version: String,
        markerType: PenType?
    ): CyriLinDeviceInfo.CyriLinUpGradeConfigBean {
        // MarkerPlus 使用单独的配置
        if (markerType == PenType.EVER_PEN_MARKER_PLUS) {
            return parseUpgradeConfig("marker_plus_ota_info")
        }
        // Examples: "v1.0.20" gives [1, 0, 20] and isV1027 is true; "1.0.27", "1.1.3" and "1.0"
        // (only two parts) all give false.
        val versions = parseVersion(version)
        // 低于 v1.0.27 的版本使用新的 config 升级
        val isV1027 = versions.size == 3 && versions[0] == 1 && versions[1] == 0 && versions[2] < 27
        // This is read even when isV1027 is false. An absent or incomplete v1027 config falls back
        // to marker_ota_info.
        val newConfig = parseUpgradeConfig("marker_ota_info_v1027")
        // 新版本配置可用时，使用新的配置
        if (isV1027 && isConfigValid(newConfig)) {
            return newConfig
        }
        // 否则使用默认配置
        return parseUpgradeConfig("marker_ota_info")
    }

    /**
     * 解析升级配置，解析失败返回默认配置
     */
    private fun parseUpgradeConfig(key: String): CyriLinDeviceInfo.CyriLinUpGradeConfigBean {
        // Never returns null: an empty value makes Gson return null, and malformed JSON throws;
        // both give a default-constructed bean, which isConfigValid then judges.
        return try {
            val upgradeValue = ConfigManager.getInstance().getValue(key, "")
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - cyriLinUpGradeConfigInfo $key :$upgradeValue ")
            }
            Gson().fromJson<CyriLinDeviceInfo.CyriLinUpGradeConfigBean>(
                upgradeValue,
                object : TypeToken<CyriLinDeviceInfo.CyriLinUpGradeConfigBean>() {}.type
            )
        } catch (e: Throwable) {
            null
        } ?: CyriLinDeviceInfo.CyriLinUpGradeConfigBean()
    }

    private fun isConfigValid(config: CyriLinDeviceInfo.CyriLinUpGradeConfigBean): Boolean {
        // A config needs both a version and a download URL; without either, no upgrade is offered.
        return !config.version.isNullOrEmpty() && !config.downloadUrl.isNullOrEmpty()
    }

    private fun parseVersion(version: String?): List<Int> {
        return try {
            // "V1.2.3" gives [1, 2, 3]. Any part that is not an integer, e.g. "1.2.3-beta", throws
            // NumberFormatException and gives an empty list, as a null version does.
            version?.removePrefix("V")?.removePrefix("v")
                ?.split(".")?.map { it.toInt() } ?: listOf()
        } catch (e: Throwable) {
            listOf()
        }
    }

    /**
     * 检查配置的版本是否新于当前版本
     */
    fun isUpdateAvailable(currentVersion: String, markerType: PenType): Boolean {
        return try {
            val config = selectUpgradeConfig(currentVersion, markerType)
            if (!isConfigValid(config)) {
                // 配置未下发，不需要触发升级
                return false
            }
            // Missing parts count as 0, so "1.1" equals "1.1.0". Example: config "1.0.30" against
            // current "1.0.27" has equal major and minor and build 30 > 27, so the result is true;
            // config "1.1.0" against "1.0.99" is true on minor.
            val configVersion = parseVersion(config.version)
            val configMajor = configVersion.getOrNull(0) ?: 0
            val configMinor = configVersion.getOrNull(1) ?: 0
            val configBuild = configVersion.getOrNull(2) ?: 0
            val currentVersionParts = parseVersion(currentVersion)
            val currentMajor = currentVersionParts.getOrNull(0) ?: 0
            val currentMinor = currentVersionParts.getOrNull(1) ?: 0
            val currentBuild = currentVersionParts.getOrNull(2) ?: 0

            // 新版本 > 旧版本
            configMajor > currentMajor || (configMajor == currentMajor
                    && configMinor > currentMinor)
                    || (configMajor == currentMajor && configMinor == currentMinor && configBuild > currentBuild)
        } catch (e: Throwable) {
            // Any failure during selection or comparison means no upgrade is offered.
            false
        }
    }

}
