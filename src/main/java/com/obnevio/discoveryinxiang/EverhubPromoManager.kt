/*
 * Decides, from remote config values and persisted AppPrefs, whether three promotional elements
 * appear: an entrance icon, a popup and a red dot. Each should-method checks an enable flag, then
 * a start/end window through isInTimeRange, and the icon and popup methods then parse a JSON
 * source and store URLs in this object's fields. The getters only return what the last should-call
 * stored, so callers must run the matching should-method first. Persisted prefs remember the last
 * source string or window, so a changed config resets the stored state.
 */
package com.obnevio.discoveryinxiang

import android.text.TextUtils
import logging3.Timber as Logger
import com.evernote.Evernote
import com.evernote.AppPrefs
import app.config2.ConfigManager as ConfigurationManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Everhub
 * 投放逻辑
 */
object EverhubPromoManager {

    /**
     * Shared by every method, so all config times must use this minute-precision pattern and are
     * read in the device's default locale and time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    //是否在投放时间内
    private fun isInTimeRange(startStr: String, endStr: String): Boolean {
        val now = java.util.Calendar.getInstance()

        // Any string that does not match the pattern makes the window count as closed rather than
        // throwing.
        val startTime = try {
            dateFormat.parse(startStr)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        val endTime = try {
            dateFormat.parse(endStr)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        // Date equality means the current instant matches a bound to the millisecond; otherwise
        // both bounds are exclusive through after/before.
        when (now.time) {
            startTime,endTime -> {
                return true
            }
            else -> {
                val nowCal = java.util.Calendar.getInstance()
                // nowCal holds the start time, not the current time.
                nowCal.time = startTime
                val endCal = java.util.Calendar.getInstance()
                endCal.time = endTime
                return now.after(nowCal) && now.before(endCal)
            }
        }
    }

    /**
     * 主页图标
     */

    // 服务器下发的配置字符串
    private var unselectedUrl: String = ""//未选中状态
    private var selectedUrl: String = ""//选中状态

    /**
     * Maps screen density to a bucket key in the icon JSON; for example densityDpi 420 falls
     * through to "2x" and 480 gives "3x".
     */
    private fun resolveIconSize(): String {
        val resource = Evernote.getAppContext().resources
        val metrics = resource.displayMetrics
        val densityDpi = metrics.densityDpi
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - IconSize densityDpi = $densityDpi")
        }

        return when {
            densityDpi >= 640 -> "4x"
            densityDpi >= 480 -> "3x"
            densityDpi >= 320 -> "2x"
            else -> "1x"
        }
    }

    private var changeDuration: Long = 0//变更时间长度

    /**
     * 投放逻辑
     */

    fun shouldShowEntranceIcon(): Boolean {

        val changeIcon = ConfigurationManager.getInstance()
            .getValue("everhub_entrance_icon_show",false)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - entranceIcon: changeIcon = $changeIcon")
        }
        // The flag defaults to false, so a missing config key hides the icon.
        if (!changeIcon) return false


        val startTimeStr = ConfigurationManager.getInstance()
            .getValue("everhub_entrance_icon_start", "")

        val endTimeStr = ConfigurationManager.getInstance()
            .getValue("everhub_entrance_icon_end", "")

        val isEffective = isInTimeRange(startTimeStr, endTimeStr)

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - entranceIcon: startTime = $startTimeStr, endTime = $endTimeStr, isEffective = $isEffective")
        }
        if (!isEffective) return false

        val sourceStr = ConfigurationManager.getInstance().getValue("everhub_entrance_icon_sourceurl", "")

        if (TextUtils.isEmpty(sourceStr)) return false
        try {
            // optJSONObject yields null for a missing key, and the next chained call then throws;
            // the catch below clears both URLs, so any gap in the path ends in false.
            val json = JSONObject(sourceStr)
            val iconSize = resolveIconSize()
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - IconSize iconSize = $iconSize")
            }
            unselectedUrl = json.optJSONObject("unselected").optJSONObject(iconSize).optJSONObject("light").optString("phone")
            selectedUrl = json.optJSONObject("selected").optJSONObject(iconSize).optJSONObject("light").optString("phone")
        } catch (e: Exception) {
            e.printStackTrace()
            unselectedUrl = ""
            selectedUrl = ""
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - entranceIcon: unselectedUrl = $unselectedUrl, selectedUrl = $selectedUrl")
        }
        if (unselectedUrl.isEmpty() || selectedUrl.isEmpty()) return false//如果数据无效，说明json解析错误

        // The raw JSON string is persisted only when it differs from the stored one, avoiding a
        // write on every call.
        if (sourceStr != AppPrefs.EVERHUB_ENTRANCE_ICON_URL.value) {//更换数据源了
            AppPrefs.EVERHUB_ENTRANCE_ICON_URL.setValue(sourceStr)
        }

        // This end string already parsed inside isInTimeRange, so this catch only guards a second
        // parse.
        val endDate = try {
            dateFormat.parse(endTimeStr)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        val startDate = Date()
        // For example, an end 90 minutes ahead gives 5,400,000; a current time equal to the end
        // gives 0 and hides the icon.
        changeDuration = endDate.time - startDate.time
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - entranceIcon: changeLong = $changeDuration")
        }

        return changeDuration > 0
    }

    // 服务器下发的配置字符串
    private var popupInterval: Long = 0L //弹窗的间隔   ，单位 分钟
    private var popupTotalCount: Int = 0 // 弹窗总次数

    private var portraitUrl: String = ""
    private var landscapeUrl: String = ""

    fun shouldShowPopup(): Boolean {
        val showPopup = ConfigurationManager.getInstance().getValue("everhub_pop_show",false)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - popup: showPopup = $showPopup")
        }
        if (!showPopup) return false

        val startTimeStr = ConfigurationManager.getInstance()
            .getValue("everhub_pop_start", "")

        val endTimeStr = ConfigurationManager.getInstance()
            .getValue("everhub_pop_end", "")

        val isEffective = isInTimeRange(startTimeStr, endTimeStr)

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - popup: startTime = $startTimeStr, endTime = $endTimeStr, isEffective = $isEffective")
        }
        if (!isEffective) return false

        val sourceStr = ConfigurationManager.getInstance().getValue("everhub_pop_sourceurl", "")

        if (TextUtils.isEmpty(sourceStr)) return false
        try {
            val json = JSONObject(sourceStr)
            // Unlike the entrance icon, the popup always reads the "3x" bucket whatever the screen
            // density.
            portraitUrl = json.optJSONObject("portrait").optJSONObject("3x").optJSONObject("light").optString("phone")
            landscapeUrl = json.optJSONObject("landscape").optJSONObject("3x").optJSONObject("light").optString("phone")
        } catch (e: Exception) {
            e.printStackTrace()
            portraitUrl = ""
            landscapeUrl = ""
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - popup: portraitUrl = $portraitUrl, landscapeUrl = $landscapeUrl")
        }
        if (portraitUrl.isEmpty() || landscapeUrl.isEmpty()) return false//如果数据无效，说明json解析错误

        // A new source string restarts the campaign: dismiss time, show count and the shown flag
        // all return to their initial values.
        if (sourceStr != AppPrefs.EVERHUB_POPUP_ICON_URL.value) {//更换数据源了,就把之前的弹窗，累计次数，展示状态给清空了
            AppPrefs.EVERHUB_POPUP_ICON_URL.setValue(sourceStr)
            AppPrefs.EVERHUB_POPUP_LAST_DISMISS_TIME.setValue(0L)
            AppPrefs.EVERHUB_POPUP_SHOW_COUNT.setValue(0)
            AppPrefs.EVERHUB_POPUP_SHOW.setValue(false)
        }


        val hasShowCount = AppPrefs.EVERHUB_POPUP_SHOW_COUNT.value
        popupTotalCount = ConfigurationManager.getInstance().getValue("everhub_pop_count", 0)
        val interval = ConfigurationManager.getInstance()
            .getValue("everhub_pop_interval", "")
        // The config value is multiplied by 60 to get minutes; "1.5" becomes 90, while a
        // non-numeric or missing value becomes 0, which lets the elapsed check below pass after
        // any positive delay.
        popupInterval = ((interval.toFloatOrNull() ?: 0f) * 60L).toLong()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - popup: hasShowCount = $hasShowCount, totalCount = $popupTotalCount, interval = $popupInterval")
        }

        // everhub_pop_count defaults to 0, and a count of 0 or more always meets it, so a missing
        // total hides the popup.
        if (hasShowCount >= popupTotalCount) return false//查过总次数不弹

        val hasShowToday = AppPrefs.EVERHUB_POPUP_SHOW.value
        // In this code the shown flag is cleared only when the source string changes.
        if (hasShowToday) return false//已展示过则不弹


        // After a reset this is 0, so elapsed equals the current epoch milliseconds and easily
        // exceeds the interval.
        val lastDismissTime = AppPrefs.EVERHUB_POPUP_LAST_DISMISS_TIME.value
        val currentTime = Date().time
        val elapsed = currentTime - lastDismissTime   //单位 毫秒
        // Minutes are converted to milliseconds here: an interval of 90 requires more than
        // 5,400,000 ms since the last dismiss.
        return elapsed > popupInterval * 60 * 1000//如果上次弹窗时间，距离我们现在，超过我们设置的间隔，就弹

    }

    /**
     * All getters return the values left by the most recent should-call, or empty strings and
     * zeros before any call.
     */
    fun getUnselectedUrl() = unselectedUrl

    fun getSelectedUrl() = selectedUrl

    fun getChangeDuration() = changeDuration

    fun getPopupInterval() = popupInterval

    fun getPopupTotalCount() = popupTotalCount

    fun getPortraitUrl() = portraitUrl

    fun getLandscapeUrl() = landscapeUrl


    /**
     * 小红点
     */

    fun shouldShowRedPoint(): Boolean {
        val showRedPoint = ConfigurationManager.getInstance().getValue("everhub_entrance_red_show",false)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - redPoint: showRedPoint = $showRedPoint")
        }
        if (!showRedPoint) return false

        val startEndStrSlash =
            AppPrefs.EVERHUB_RED_POINT_START_END.value.split("/")

        val startStrSlash = startEndStrSlash.get(0)
        val endStrSlash = startEndStrSlash.get(1)


        val startTimeStr = ConfigurationManager.getInstance()
            .getValue("everhub_entrance_red_start", "")

        val endTimeStr = ConfigurationManager.getInstance()
            .getValue("everhub_entrance_red_end", "")

        val isEffective = isInTimeRange(startTimeStr, endTimeStr)

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - redPoint: startTime = $startTimeStr, endTime = $endTimeStr, isEffective = $isEffective")
        }
        if (!isEffective) return false

        // A change to either bound counts as a new campaign; the new pair is stored and the show
        // count is zeroed so the dot can appear again.
        if (startTimeStr != startStrSlash || endTimeStr != endStrSlash) {//时间变更，就是新版本
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - redPoint: new value")
            }
            AppPrefs.EVERHUB_RED_POINT_START_END.setValue("$startTimeStr/$endTimeStr")
            AppPrefs.EVERHUB_RED_POINT_SHOW_COUNT.setValue(0)
        }

        val redPointCount = AppPrefs.EVERHUB_RED_POINT_SHOW_COUNT.value
        // The dot shows only while the stored count is still 0; any value of 1 or more hides it
        // until the window changes.
        if (redPointCount >= 1) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - redPoint: already shown")
            }
            return false
        }

        return true
    }

}
