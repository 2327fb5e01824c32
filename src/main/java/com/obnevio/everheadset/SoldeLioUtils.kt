/*
 * Collects headset helpers that keep per-account settings in AccountPrefs, build and parse
 * recording file names, check whether a service is running, and pass recordings to the library
 * import. Each preference key joins a fixed prefix with a token, a user id or an account id, so
 * every token or account keeps its own value. The two file-name helpers share one formatter and
 * one naming pattern, and parseCreateTime reverses what createRealTimeFileName builds.
 */
package com.obnevio.everheadset

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.everheadset.service.SoldeLioService
import com.obnevio.everheadset.ui.dialog.DistinguishInfo
import com.obnevio.everscan.note.LibraryImportCallback
import com.obnevio.everscan.note.ScanRecordingUtil
import com.obnevio.library.bean.Material
import com.obnevio.privacy.PrivacyPolicy
import com.obnevio.utils.AccountPrefs
import logging2.Logger2.Companion.logError
import logging3.Timber as AppLogger
import java.text.SimpleDateFormat

@SuppressLint("SimpleDateFormat")
object SoldeLioUtils {

    private const val KEY_TEMP_MATERIAL = "key_temp_material"
    private const val KEY_CURRENT_LANGUAGE = "key_current_language"
    private const val KEY_DISTINGUISH_CONFIG = "key_distinguish_config"
    private const val KEY_SHOW_SPEAKER= "key_show_speaker"
    private const val KEY_REALTIME_TRANSLATE = "key_realtime_translate"
    /**
     * Created on first use and shared by parseCreateTime and createRealTimeFileName, which keeps
     * both on the same yyyyMMdd_HHmmss pattern.
     */
    private val dateFormatLazy = lazy { SimpleDateFormat("yyyyMMdd_HHmmss") }

    /**
     * 保存到资料库
     */
    fun saveToLibrary(
        title: String,
        content: String,
        durationSec: Int,
        resources: ArrayList<Long>?,
        tagNames: List<String>?,
        reminderTime: Long,
        shouldSync: Boolean,
        callback: LibraryImportCallback
    ) {
        val resource = 0
        // Any exception from the import is logged and reported once through callback.onError with
        // the exception text, so callers see the failure only through the callback.
        try {
            ScanRecordingUtil.insertRecordingToLibrary(
                title,
                content,
                durationSec,
                resource,
                null,
                resources,
                reminderTime,
                shouldSync,
                false,
                callback
            )
        } catch (e: Exception) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[EVER_BUDS] - save to library error = $e")
            }
            callback.onError(e.toString())
            logError(e)
        }
    }

    /**
     * 清除临时物料
     */
    fun saveTempMaterial() {
        // Removes the stored material for the current user rather than writing one. Any exception
        // from the account lookup or the removal is only logged.
        try {
            val context = Evernote.getAppContext()
            val uid = AccountUtils.accountManager().getCurrentAccount().getAccountInfo().getUserId()
            AccountPrefs.remove(context, KEY_TEMP_MATERIAL+uid)
        }catch (e: Exception) {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "[EVER_PIN] - save temp material fail! error message:$e")
            }
        }
    }

    /**
     * 解析时间
     * yyyyMMdd_HHmmss
     */
    fun parseCreateTime(fileName: String): Long {
        // The name loses its leading prefix (matched ignoring case) and its "_<type>.opus" ending
        // (matched with case), which leaves the yyyyMMdd_HHmmss part for parsing.
        val type = if (fileName.contains("Callrecording")) "Callrecording" else "APPrecording"
        val name = fileName
            .replace("EverBUDS ", "", true)
            .replace("_$type.opus", "")
        // If the remainder cannot be parsed, the method returns the current time instead of
        // throwing.
        return runCatching {
            dateFormatLazy.value.parse(name).time
        }.getOrDefault(System.currentTimeMillis()).apply {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "soldeLio createTime :$this")
            }
        }
    }

    /**
     * 获取当前语言
     */
    fun getCurrentLanguage(token: String): String = AccountPrefs.getString(Evernote.getAppContext(), "$KEY_CURRENT_LANGUAGE$token", "ce")

    /**
     * 获取识别配置，如果为空给默认值
     */
    fun getDistinguishInfoOrDefault(context: Context, token: String): DistinguishInfo {
        val distinguishInfo = getDistinguishInfo(context, token)
        // When nothing is stored or the stored JSON cannot be read, this returns a config titled
        // from a string resource, with the other constructor values fixed.
        if (distinguishInfo == null) {
            val title = context.getString(R.string.translate_language_dialog_only_zh)
            return DistinguishInfo(title, "cn", false, 2, "chinese")
        }
        return distinguishInfo
    }

    /**
     * 获取识别配置, 为空不会给默认值
     */
    fun getDistinguishInfo(context: Context, token: String): DistinguishInfo? {
        // A missing key, an empty string, or JSON that Gson cannot parse all give null, because
        // runCatching turns the exception into the default.
        return runCatching {
            val string = AccountPrefs.getString(context, "$KEY_DISTINGUISH_CONFIG$token", "")
            return@runCatching if (string.isNullOrEmpty()) {
                null
            } else Gson().fromJson<DistinguishInfo>(string, object : TypeToken<DistinguishInfo>() {}.type)
        }.getOrDefault(null)
    }

    /**
     * 创建实时文件名称
     * EverBUDS 20240502_111650_APPrecording.opus -> 实时录音
     * EverBUDS 20240502_111650_Callrecording.opus -> 电话录音
     */
    fun createRealTimeFileName(type: Int) = ("EverBUDS " +
            dateFormatLazy.value.format(System.currentTimeMillis()) + "_" +
            // type 为 1 时是电话录音
            (if (type == 1) "Callrecording" else "APPrecording") + ".opus"
            ).apply {
                // Any type other than 1, including 0, gives the APPrecording suffix. The name is
                // then logged and returned unchanged.
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "soldeLio real time file name:$this")
                }
    }

    /**
     * 获取文件类型code，电话录音为 1，其他为 2
     */
    fun getFileTypeCode(fileName: String) = if (fileName.contains("Callrecording")) 1 else 2

    /**
     * 获取临时物料
     */
    fun getTempMaterial(): Material? {
        val context = Evernote.getAppContext()
        // Uses the user-id key that saveTempMaterial removes. Unlike saveTempMaterial, this method
        // does not catch an exception from the account lookup, so it reaches the caller.
        val uid = AccountUtils.accountManager().getCurrentAccount().getAccountInfo().getUserId()


        val saveJson = AccountPrefs.getString(context, KEY_TEMP_MATERIAL+uid)

        if (TextUtils.isEmpty(saveJson) ) {
            return null
        }


        // Malformed JSON is logged and returns null instead of throwing.
        return try {
            Gson().fromJson<Material>(saveJson, object : TypeToken<Material>() {}.type)
        }catch (e: Exception) {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "[EVER_PIN] - get temp material fail! error message:$e")
            }
            null
        }
    }

    /**
     * 判断当前用户是否开启实时翻译
     */
    fun isRealtimeTranslate(): Boolean {
        val context = Evernote.getAppContext()
        // Keyed by account id, unlike the user-id key used for temp material. A value that was
        // never set reads as true.
        val uid = AccountUtils.accountManager().getCurrentAccount().getAccountId()

        return AccountPrefs.getBoolean(context, "$KEY_REALTIME_TRANSLATE$uid",true)
    }

    /**
     * SoldeLioService服务是否开启
     */
    fun isSoldeLioServiceRunning(): Boolean {
        return isServiceRunning(SoldeLioService::class.java.name)
    }

    /**
     * 判断 Service 是否运行
     */
    fun isServiceRunning(serviceClassName: String): Boolean {
        if (!PrivacyPolicy.isPrivacyAgreed()) {
            // 隐私协议未同意时直接返回 false
            return false
        }

        val activityManager = Evernote.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // From O onward getRunningServices reports only the caller's own services, and 100 caps
        // that list. Earlier versions ask for all running services.
        val list = activityManager.getRunningServices(if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) Int.MAX_VALUE else 100)
        for (i in list) {
            // Matches the fully qualified class name exactly and returns true at the first hit.
            if (i.service.className == serviceClassName) {
                return true
            }
        }
        return false
    }

    /**
     * 是否展示发言人设置
     */
    fun isShowSpeaker(): Boolean {
        val context = Evernote.getAppContext()
        val uid = AccountUtils.accountManager().getCurrentAccount().getAccountId()

        // Defaults to true when the account has never stored a value.
        return AccountPrefs.getBoolean(context, "$KEY_SHOW_SPEAKER$uid",true)
    }

    /**
     * 设置当前的语言
     */
    fun setCurrentLanguage(token: String, language: String) {
        // Overwrites any earlier value for this token. getCurrentLanguage reads it back, with a
        // fixed fallback when nothing is stored.
        AccountPrefs.putString(Evernote.getAppContext(), "$KEY_CURRENT_LANGUAGE$token", language)
    }

    /**
     * 设置识别配置
     */
    fun setDistinguishConfig(token: String, tagJson: String) {
        // Stores the JSON text without validating it. getDistinguishInfo later turns unparsable
        // text into null.
        AccountPrefs.putString(Evernote.getAppContext(), "$KEY_DISTINGUISH_CONFIG$token", tagJson)
    }

    /**
     * 设置当前用户是否开启实时翻译
     */
    fun setRealtimeTranslate(translate: Boolean) {
        val context = Evernote.getAppContext()
        // Writes the same account-id key that isRealtimeTranslate reads.
        AccountPrefs.putBoolean(context, "$KEY_REALTIME_TRANSLATE${AccountUtils.accountManager().getCurrentAccount().getAccountId()}", translate)
    }
}
