/*
 * Turns device recording file names, a yyyyMMddHHmmss timestamp plus an extension, into display
 * names that start with a model prefix, and parses those display names back into epoch
 * milliseconds. The three formatters follow the same path: strip the extension, parse the
 * timestamp, reformat it as yyyyMMdd_HHmmss, then prepend the prefix that getDeviceModelPrefix
 * takes from the shared CalraZoDeviceInfo singleton. Each conversion catches any exception, logs
 * it and returns a fallback, so callers never get an exception from it. isBleAvailable separately
 * decides whether Bluetooth LE can be used.
 */
package com.obnevio.calrazo.util

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.obnevio.calrazo.CalraZoDeviceInfo
import logging3.Timber as Logger
import java.text.SimpleDateFormat

/**
 * @param fileName 系统生成的文件名
 * @param extension 文件拓展名
 * 文件名称规则 yyyyMMddHHmmss(20230620121356.opus) -> 对外展示形式：EverREC2 yyyyMMdd_HHmmss.opus
 * eg : 20230620121356.opus  -> EverREC2 20230620_121356.opus
 */
fun normalizeFileName(fileName: String, extension: String): String {
    var narmalizefileName = fileName
    try {
        // replace removes every occurrence of the dot plus extension, not only a trailing one.
        val deviceFileName = narmalizefileName.replace(".$extension", "")
        val deviceSimpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")
        // SimpleDateFormat is lenient by default and parses from the start of the text, so
        // out-of-range fields roll over instead of failing. Text that does not begin with a
        // parseable timestamp throws ParseException, and the catch then returns the input
        // unchanged.
        val date = deviceSimpleDateFormat.parse(deviceFileName)
        val displaySimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss")
        // Example: "20230620121356.opus" becomes "EverREC2 20230620_121356.opus" when the active
        // device is CalraZoPlus.
        narmalizefileName =
            getDeviceModelPrefix() + " " + displaySimpleDateFormat.format(date) + ".$extension"
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - fix real time file name:$narmalizefileName")
        }
    } catch (e: Exception) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "[EVER_PIN] - fix calrazo audio file name error:$e")
        }
    }
    // After any exception this is still the original fileName, extension included.
    return narmalizefileName
}

/**
 * @param fileName 系统生成的文件名
 * @param extension 文件拓展名
 * 文件名称规则 yyyyMMddHHmmss(20230620121356.opus) -> 对外展示形式：EverREC2 yyyyMMdd_HHmmss_Realtime.opus
 * eg : 20230620121356.opus  -> EverREC2 20230620_121356_Realtime.opus
 */
fun toRealtimeFileName(fileName: String, extension: String): String {
    var realtimeFileName = fileName
    try {
        val deviceFileName = realtimeFileName.replace(".$extension", "")
        val deviceSimpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")
        val date = deviceSimpleDateFormat.parse(deviceFileName)
        val displaySimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss")
        // Same as normalizeFileName except that _Realtime goes before the extension;
        // parseCreateTime strips that suffix only for .opus.
        realtimeFileName =
            getDeviceModelPrefix() + " " + displaySimpleDateFormat.format(date) + "_Realtime.$extension"
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - fix real time file name:$realtimeFileName")
        }
    } catch (e: Exception) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "[EVER_PIN] - fix calrazo audio file name error:$e")
        }
    }
    return realtimeFileName
}

/**
 * @param fileName 系统生成的文件名
 * @param extension 文件拓展名
 * 文件名称规则 yyyyMMddHHmmss(20230620121356.opus) -> 对外展示形式：EverREC2 yyyyMMdd_HHmmss
 * eg : 20230620121356.opus  -> EverREC2 20230620_121356
 */
fun toDisplayFileName(fileName: String, extension: String): String {
    var fn = fileName
    try {
        fn = fn.replace(".$extension", "")
        val deviceSimpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")
        val date = deviceSimpleDateFormat.parse(fn)
        val displaySimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss")
        fn = getDeviceModelPrefix() + " " + displaySimpleDateFormat.format(date)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - fix real time file name:$fn")
        }
    } catch (e: Exception) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "[EVER_PIN] - fix calrazo audio file name error:$e")
        }
    }
    // When parsing fails, the returned name has already lost its extension, because fn was
    // overwritten before the parse threw.
    return fn
}

/**
 * 从展示文件名中解析创建时间，解析失败时返回当前时间
 */
fun parseCreateTime(s: String): Long {
    var result = System.currentTimeMillis()
    try {
        // Parsing uses the default time zone, so the same name gives different epoch values in
        // different zones.
        val dateFormatter = SimpleDateFormat("yyyyMMdd_HHmmss")
        // The prefix of either device model is removed ignoring case. parse
        // ignores trailing text, so a name ending in ".opus" without "_Realtime" still parses.
        val date = dateFormatter.parse(
            s.replace("EverREC2 ", "", true).replace("EverREC ", "", true).replace("_Realtime.opus", "")
        )
        result = date.getTime()
    } catch (e: Exception) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "[EVER_PIN] - format createTime error:$e")
        }
    }
    return result
}

/**
 * Creates the shared CalraZoDeviceInfo on first use, with double-checked locking on its class.
 * Returns "EverREC2" when the active device's isCalraZoPlus is true and "EverREC" otherwise;
 * parseCreateTime strips both prefixes.
 */
private fun getDeviceModelPrefix(): String {
    if (CalraZoDeviceInfo.instance == null) {
        synchronized(CalraZoDeviceInfo::class.java) {
            if (CalraZoDeviceInfo.instance == null) {
                CalraZoDeviceInfo.instance = CalraZoDeviceInfo()
            }
        }
    }
    return if (CalraZoDeviceInfo.instance!!.getActiveDevice().isCalraZoPlus) {
        "EverREC2"
    } else {
        "EverREC"
    }
}

/**
 * Returns true only if the BLE feature exists, the adapter is enabled, the nearby permission check
 * passes and the account has LOCATION access. The checks stop at the first one that fails.
 */
fun Context.isBleAvailable(): Boolean {
    var bleEnabled = false
    if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        // The elvis operator turns a null adapter into false.
        bleEnabled = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager)
            .adapter
            ?.isEnabled
            ?: false
    }
    if (Logger.isLoggable(4, null)) {
        Logger.log(4, null, null, "[EVER_PIN] - calrazo bleEnabled = $bleEnabled")
    }
    // Only the adapter result is logged; the later checks return false without logging.
    if (!bleEnabled) {
        return false
    }
    if (!com.clj.fastble.utils.EvernoteUtils.hasNearbyPermission()) {
        return false
    }
    if (!AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.LOCATION, null)) {
        return false
    }
    return true
}
