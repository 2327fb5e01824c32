/*
 * Decides whether the device is foldable by running a fixed list of detectors, then caches the
 * answer as the string "true" or "false" in the current account's preferences. isFoldDevice reads
 * the cached string and runs detection only when it is absent. Detectors run in list order and the
 * first one that reports true ends the search. Each detector checks one signal: a framework
 * resource, a system feature, a class loaded by reflection, the build device name, or a remotely
 * configured model list.
 */
package com.obnevio.utils

import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import app.config2.ConfigManager
import logging3.Timber as Logger
import org.json.JSONObject

/**
 * 折叠屏相关工具类
 *
 * 检测结果存储在当前账号的SharedPreferences中,key为 FOLD_KEY。
 *
 */
object FoldScreenUtils {
    // 折叠屏唯一key值,用于检测机型后存储的本地值
    private const val FOLD_KEY = "FoldScreenUtils_FOLD_KEY"

    /**
     * 获取本设备是否折叠屏,首次获取判断结果并本地保存
     *
     * @return true:折叠屏
     */
    @JvmStatic fun isFoldDevice(): Boolean {

        // The preferences belong to the account current at call time, so the cache is kept per
        // account.
        val sharedPreferences = AccountUtils.accountManager().currentAccount().statsTracker.getPreferences()

        // Any stored value other than "true" counts as not foldable.
        val isFold = when (val isFoldDevice = sharedPreferences.getString(FOLD_KEY, null)) {
            null -> {
                detectFoldDevice()
            }
            else -> {
                isFoldDevice == "true"
            }
        }

        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "isFoldDeviceisFold = $isFold")
        }
        return isFold
    }

    /**
     * lazy builds the detector list only once, on the first detection.
     */
    private val detectors by lazy {
        arrayListOf(
            ResourceFoldDetector(),
            SystemFeatureDetector(),
            FoldDetectorOplus(),
            HonorDetector(),
            HuaweiDetector(),
            FtDetector(),
            WhiteListDetector()
        )
    }

    /**
     * isFold ends up as the first true result, or otherwise as the last detector's false. A false
     * result is cached too, so later isFoldDevice calls do not retry detection. Calling this
     * function directly reruns detection and overwrites the cache.
     */
    fun detectFoldDevice(): Boolean {
        var isFold = false
        for (detector in detectors) {
            isFold = detector.isFold()
            val simpleName = detector.javaClass.simpleName
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "${simpleName}isFold = $isFold")
            }
            if (isFold) break
        }

        //store value
        AccountUtils.accountManager().currentAccount().statsTracker.getPreferences()
            .edit().putString(FOLD_KEY, isFold.toString())
            .apply()

        return isFold
    }

    interface FoldDetector {
        fun isFold(): Boolean
    }

    class ResourceFoldDetector : FoldDetector {
        override fun isFold(): Boolean {
            val context = Evernote.getAppContext()
            // getIdentifier returns 0 when the framework does not define this bool resource, and
            // the device then counts as not foldable.
            val identifier = context.resources.getIdentifier(
                "config_lidControlsDisplayFold",
                "bool",
                "android"
            )
            return if (identifier > 0) context.resources.getBoolean(identifier) else false
        }
    }

    class SystemFeatureDetector : FoldDetector {
        override fun isFold(): Boolean {
            return Evernote.getAppContext().packageManager
                .hasSystemFeature("oplus.hardware.type.fold")
        }
    }

    /**
     * 通过反射判断Oplus设备是否折叠屏:
     *  1.反射获取 com.oplus.content.OplusFeatureConfigManager;
     *  2.通过getInstance()获取manager对象;
     *  3.获取成员方法 hasFeature(String) : 调用该方法判断当前设备feature,当前我们只判断"oplus.hardware.type.fold"是否存在
     *  4.返回结果,不抛出任何异常,最差结果为非折叠屏(false)
     *
     */
    class FoldDetectorOplus : FoldDetector {
        override fun isFold(): Boolean {
            return try {
                // Class.forName throws when this class is not present. The catch turns that, or
                // any failure in the lookup or invocation, into false.
                val service = Class.forName("com.oplus.content.OplusFeatureConfigManager")
                val getInstanceMethod = service.getMethod("getInstance")
                // getInstance is invoked with a null receiver, which is only valid for a static
                // method.
                val configManager = getInstanceMethod.invoke(null)

                val hasFeatureMethod =
                    service.getDeclaredMethod(
                        "hasFeature",
                        String::class.java
                    )
                val hasFeature =
                    hasFeatureMethod.invoke(
                        configManager,
                        "oplus.hardware.type.fold"
                    )
                // Only a returned Boolean true counts; null or any other type gives false.
                hasFeature is Boolean && hasFeature
            } catch (e: Throwable) {
                false
            }
        }
    }

    /**
     * 荣耀设备: 厂商为HONOR且支持 com.hihonor.hardware.sensor.posture 特性时视为折叠屏
     */
    class HonorDetector : FoldDetector {
        /**
         * Needs both a case-insensitive manufacturer match and the posture system feature. The &&
         * chain stops at the first false.
         */
        override fun isFold(): Boolean {
            return try {
                "HONOR".equals(Build.MANUFACTURER, true) &&
                        null != Evernote.getAppContext().packageManager &&
                        Evernote.getAppContext().packageManager
                            .hasSystemFeature("com.hihonor.hardware.sensor.posture")
            } catch (e: Throwable) {
                false
            }
        }
    }


    class HuaweiDetector : FoldDetector {
        private fun checkHuaweiFold(): Boolean {

            // The brand comparison ignores case, and any other brand returns false before
            // reflection runs.
            if (!Build.BRAND.equals("huawei",true)) return false

            // 是平板，不是折叠屏
            fun isTablet() = try {
                val c = Class.forName("com.huawei.android.os.SystemPropertiesEx")
                // Reads the property with an empty default, so when the property is missing the
                // pad system feature decides.
                val valText = c.getMethod("get", String::class.java, String::class.java)
                    .invoke(c.newInstance(), "ro.build.characteristics", "")
                valText == "tablet" || Evernote.getAppContext().packageManager
                    .hasSystemFeature("com.huawei.software.features.pad") // 平板
            } catch (e: Throwable) {
                null
            }

            // isTablet is null when the reflective read throws. Only an explicit true exits here,
            // so a failed read falls through to the device-name checks.
            if (isTablet() == true) return false

            val device = Build.DEVICE
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "HuaweiFoldDetector Build.DEVICE:$device")
            }
            // The listed device names decide the answer outright. Any other name falls back to the
            // posture system feature.
            return when (device) {
                "HWBAL", "unknownQTZ", "HWBAL-QL"
                -> {
                    return false
                }
                "HWTAH", "HWTAH-C",
                "unknownRLI",
                "unknownTXL",
                "unknownRHA",
                "HWTET"
                -> {
                    true
                }
                else -> {
                    val pm: PackageManager? = Evernote.getAppContext().packageManager
                    if (pm != null && pm.hasSystemFeature("com.huawei.hardware.sensor.posture")) {
                        return true
                    }
                    return false
                }
            }
        }

        /**
         * Any Throwable becomes null, and the elvis operator turns that null into false.
         */
        override fun isFold(): Boolean {
            return try {
                checkHuaweiFold()
            } catch (e: Throwable) {
                null
            } ?: false
        }
    }

    class FtDetector : FoldDetector {
        override fun isFold(): Boolean {
            return try {
                // getDeviceType is invoked with the Class object as its receiver. Only the exact
                // string "foldable" counts.
                val service = Class.forName("android.util.FtDeviceInfo")
                val invoke =
                    service.getMethod("getDeviceType").invoke(service)
                ("foldable" == invoke)
            } catch (e: Throwable) {
                false
            }
        }
    }

    class WhiteListDetector : FoldDetector {
        override fun isFold(): Boolean {

            return try {
                // 配置格式: {"whiteList":[{"model":"..."}]}
                val whiteListDeviceJson =
                    ConfigManager.getInstance().getValue("fold_device_white_list", "{}")
                // Missing config parses as "{}", which has no "whiteList". optJSONArray then
                // returns null, so length() throws and the catch returns false.
                val optJSONArray = JSONObject(whiteListDeviceJson)
                    .optJSONArray("whiteList")

                (0 until optJSONArray.length())
                    .firstOrNull {
                        val jsonObject = optJSONArray.getJSONObject(it)
                        // The device matches only when Build.MODEL equals an entry's "model"
                        // exactly. An element that is not an object makes getJSONObject throw,
                        // which also yields false.
                        Build.MODEL == jsonObject.optString("model", "")
                    } != null
            } catch (e: Throwable) {
                false
            }
        }
    }

}
