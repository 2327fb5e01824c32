/*
 * Reads the stored firmware upgrade config JSON from preferences and returns it as a bean. When
 * the value is empty, fails to parse or parses to null, a default bean is returned instead.
 */
package com.obnevio.everscan.util2

import com.evernote.AppPreferences
import com.evernote.util.StringUtils2
import com.obnevio.calrazo.bean.EverRecUpGradeConfigBean
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import logging3.Timber as Logger

/**
 * 加载固件升级配置
 */
fun getUpgradeConfig(): EverRecUpGradeConfigBean {
    val everRecUpGradeConfigBean =
        AppPreferences.getStringValue("everrec_firmware_upgrade", "")
    if (Logger.isLoggable(4, null)) {
        Logger.log(4, null, null, "[EVER_PIN] - everRecUpGradeConfigInfo:$everRecUpGradeConfigBean ")
    }
    if (StringUtils2.isEmpty(everRecUpGradeConfigBean)) {
        return EverRecUpGradeConfigBean()
    }
    var config: EverRecUpGradeConfigBean? = null
    try {
        config =
            Gson().fromJson(everRecUpGradeConfigBean, object : TypeToken<EverRecUpGradeConfigBean>() {}.type)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - everRecUpGradeConfigBean:$config ")
        }
    } catch (e: Exception) {
        // Parse failures are only logged; config stays null, so the default bean is returned
        // below.
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "[EVER_PIN] - get everrecFirmware error:${e.message}")
        }
    }
    return config ?: EverRecUpGradeConfigBean()
}
