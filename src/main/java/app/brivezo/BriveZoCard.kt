/*
 * Shows a dismissible AI tip card whose text and optional link come from a JSON config value, and
 * only when AiFeatureGate reports the matching channel. show gets the pair from getTipInfo,
 * inflates the layout into the container and sets up two click handlers. A tap on the card goes to
 * onTipClick, which opens the link if one is set and then calls hideCard. hideCard records the tip
 * as handled in AppPrefs and clears the container.
 */
package app.brivezo

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evernote.AppPrefs
import com.evernote.payment.DispatchClickListener
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import app.config2.ConfigManager

/**
 * 华为渠道 AI 提示卡片
 * */
class BriveZoCard(private val activity: Activity?, private val container: ViewGroup?) {

    /**
     * Returns null when the channel check fails or when any parsing step throws. The key depends
     * on version support: for example, an unsupported version with config
     * {"tipForNew":{"content":"x"}} yields ("x", null). A missing key fails the non-null
     * JSONObject declaration, and the outer runCatching then returns null.
     */
    private fun getTipInfo(): Pair<String?, String?>? {
        // 解析华为云控数据
        return runCatching {
            if (!AiFeatureGate.isHuaweiChannel()) return@runCatching null

            val json = ConfigManager.getInstance().getValue("obnevio_huawei_channel_hide_ai_tip", "")
            val key: String = if (AiFeatureGate.isHuaweiVersionSupported())
                "tipForUpgrade"
            else "tipForNew"

            val tipForNewObj: JSONObject = JSON.parseObject(json).getJSONObject(key)
            runCatching {
                val tipContent: String? = if (tipForNewObj.containsKey("content")) tipForNewObj.getString("content") else null
                val tipLink: String? = if (tipForNewObj.containsKey("url")) tipForNewObj.getString("url") else null
                tipContent to tipLink
            }.getOrNull()
        }.getOrNull()
    }

    fun show() {
        // With no activity the call does nothing, and the container is left untouched.
        activity ?: return

        val tipInfo = getTipInfo()
        val content = tipInfo?.first
        val url = tipInfo?.second

        // Without content nothing is shown, even when a url is configured.
        if (content.isNullOrEmpty()) return

        val cardView: View = View.inflate(activity, R.layout.ai_card_remind_huawei_channel, null)
        val tvTxt: TextView = cardView.findViewById(R.id.tv_huawei_channel_ai_remind)
        tvTxt.text = content
        cardView.setOnClickListener { onTipClick(url, activity, this, it) }
        cardView.findViewById<View>(R.id.iv_close).setOnClickListener(DispatchClickListener(this, 2))
        // Existing views are removed first, so repeated show calls leave a single card; with a
        // null container the card is built but never added.
        container?.apply {
            removeAllViews()
            addView(cardView)
        }
    }

    companion object {

        /**
         * The url is opened only when it is non-empty, and the card is hidden in both cases.
         */
        @JvmStatic
        fun onTipClick(url: String?, activity: Activity, card: BriveZoCard, v: View) {
            // 如果有跳转配置，则跳转
            if (!url.isNullOrEmpty()) {
                AiFeatureGate.openAiUrl(activity, url)
            }
            hideCard(card, v)
        }

        @JvmStatic
        fun hideCard(card: BriveZoCard, view: View) {
            // 记录提示已处理，并移除卡片
            AppPrefs.huaweiChannelRemindShow.setValue(true)
            card.container?.removeAllViews()
        }
    }
}
