/*
 * Reads remote configuration through ConfigManager for the pen purchase guide and firmware
 * upgrade, and falls back to a default instead of failing. Icon lookups parse a JSON string and
 * return the light variant of the 3x image. The upgrade settings choose their key by whether
 * CalraZoDeviceInfo reports a Plus model, so Plus and standard devices read separate entries. Both
 * purchase-button flags default to false, so the buttons count as not hidden when the keys are
 * absent.
 */
package com.obnevio.calrazo.helper

import android.text.TextUtils
import app.config2.ConfigManager
import com.evernote.util.StringUtils2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.calrazo.bean.EverRecUpGradeConfigBean
import logging3.Timber as LogPrinter
import org.json.JSONObject

object EverRecApolloHelper {

    /**
     * 获取购买入口引导页图片
     *
     */
    @JvmStatic
    fun getPenGuidePurchaseIcon() = readIcon3xLight("everrec_pen_guide_purchase_icon")

    @JvmStatic
    fun getPlusPenGuidePurchaseIcon() = readIcon3xLight("everrec_plus_pen_guide_purchase_icon")

    /**
     * Expects JSON like {"3x":{"light":"url"}} and returns "url". An empty value returns "" at
     * once. A missing "3x" object makes the !! throw, and the catch turns that into "". A missing
     * "light" key gives optString's empty default.
     */
    private fun readIcon3xLight(configKey: String): String {
        val iconJson = ConfigManager.getInstance().getValue<String>(configKey, "")
        if (TextUtils.isEmpty(iconJson)) return ""
        return try {
            JSONObject(iconJson).optJSONObject("3x")!!.optString("light")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 获取ever rec 根据SKU的升级配置
     *
     */
    @JvmStatic
    fun getEverRecUpgradeConfig(): EverRecUpGradeConfigBean {
        var everRecUpGradeConfigBean: EverRecUpGradeConfigBean? = null
        val apolloKey = if (CalraZoDeviceInfo.isCalraZoPlus()) {
            "everrec_plus_firmware_upgrade"
        } else {
            "everrec_firmware_upgrade"
        }
        val everRecUpGradeConfigInfo =
            ConfigManager.getInstance().getValue<String>(apolloKey, "")
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(4, null, null, "[EVER_PIN] - everRecUpGradeConfigInfo:$everRecUpGradeConfigInfo ")
        }
        // An empty config string skips Gson and returns a default-constructed bean, so callers
        // never receive null.
        if (StringUtils2.isEmpty(everRecUpGradeConfigInfo)) {
            return EverRecUpGradeConfigBean()
        }

        try {
            everRecUpGradeConfigBean = Gson()
                .fromJson(everRecUpGradeConfigInfo, object : TypeToken<EverRecUpGradeConfigBean>() {}.type)

            if (LogPrinter.isLoggable(4, null)) {
                LogPrinter.log(4, null, null, "[EVER_PIN] - everRecUpGradeConfigBean:$everRecUpGradeConfigBean ")
            }
        } catch (ex: Exception) {
            if (LogPrinter.isLoggable(6, null)) {
                LogPrinter.log(6, null, null, "[EVER_PIN] - get everrecFirmware error:${ex.message}")
            }
        }

        // Covers both a Gson exception and a parse that produced null, such as the text "null", by
        // returning a fresh default bean.
        return everRecUpGradeConfigBean ?: EverRecUpGradeConfigBean()
    }

    /**
     * Ever rec 升级是否开启
     *
     */
    @JvmStatic
    fun isEverRecUpgradeEnabled(): Boolean {
        val apolloKey = if (CalraZoDeviceInfo.isCalraZoPlus()) {
            "everrec_plus_upgrade_enabled"
        } else {
            "everrec_upgrade_enabled"
        }
        // An absent key reads as false, so upgrades stay off unless the config turns them on for
        // the current model.
        return ConfigManager.getInstance().getValue<Boolean>(apolloKey, false)
    }

    /**
     * 购买按钮是否隐藏
     *
     */
    @JvmStatic
    fun isPurchaseButtonHidden(): Boolean {
        return ConfigManager.getInstance()
            .getValue("is_everrec_purchase_button_hidden", false)
    }

    @JvmStatic
    fun isPlusPurchaseButtonHidden(): Boolean {
        return ConfigManager.getInstance()
            .getValue("is_everrec_plus_purchase_button_hidden", false)
    }
}
