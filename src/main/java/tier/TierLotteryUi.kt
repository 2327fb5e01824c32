/*
 * Binds the lottery banner and entry views for a tier and shows the lottery tip popup, driven by
 * remote config. Visibility comes from per-tier boolean switches and from JSON strings.
 * getLotteryConfig and getLotteryNotification parse those strings with Gson on each call and
 * return null for empty or unparsable input. bindLotteryView wires its right icon through
 * ClickHandler to showLotteryPopup, while bindLotteryClick wires its view through
 * LotteryClickHandler to open the configured URL.
 */
package tier

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.config2.ConfigManager
import com.evernote.Evernote
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.ui.landing.LandingNavClickListener
import com.evernote.ui.tiers.LotteryConfig
import com.evernote.ui.tiers.LotteryNotification
import com.obnevio.R
import com.obnevio.utils.GsonUtils

// Tier values: 0 for none, 1..4 select the plus, pre, pro and super keys.
object TierLotteryUi {
    /**
     * The whole view shows only when the tier's switch is on. The title, subtitle and right icon
     * each show only when the notification has a non-empty field for them, and all three hide when
     * the notification is missing.
     */
    fun bindLotteryView(
        context: Context?,
        lotterView: View?,
        tipId: Int = 0,
        onClickListener: (() -> Unit)? = null
    ) {
        if (tipId == 0 || context == null) return


        lotterView?.visibility =
            if (isLotteryTierEnabled(tipId)) View.VISIBLE else View.GONE

        val lotteryRight = lotterView?.findViewById<AppCompatImageView>(R.id.ic_lottery_right)
        val lotteryTitle = lotterView?.findViewById<TextView>(R.id.ic_lottery_title)
        val lotterySubTitle = lotterView?.findViewById<TextView>(R.id.ic_lottery_subtitle)

        // ClickHandler mode 0 anchors the popup under lotteryRight itself and passes
        // onClickListener on, to run after the popup opens.
        lotteryRight?.setOnClickListener(
            ClickHandler(
                context,
                lotteryRight,
                onClickListener,
                0
            )
        )

        val lotteryNotification = getLotteryNotification()

        lotteryTitle?.apply {
            visibility = if (
                lotteryNotification?.title.isNullOrEmpty()
            ) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        lotteryTitle?.text = lotteryNotification?.title

        lotterySubTitle?.apply {
            visibility = if (
                lotteryNotification?.content.isNullOrEmpty()
            ) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        lotterySubTitle?.text = lotteryNotification?.content


        lotteryRight?.apply {
            visibility = if (
                lotteryNotification?.tipContent.isNullOrEmpty()
            ) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    fun bindLotteryClick(
        context: Context?,
        tier: Int,
        lotterView: View?,
        onClickListener: (() -> Unit)?
    ) {
        if (tier == 0 || context == null) return
        // The view is visible only when the parsed config has show set and a non-empty url; a null
        // config gives false through the == true check.
        lotterView?.visibility = if (getLotteryConfig(tier)?.run {
                show
                        && !url.isNullOrEmpty()
            } == true
        ) View.VISIBLE else View.GONE

        // The config is parsed a second time here. A missing url becomes an empty string, which
        // makes LotteryClickHandler show its invalid-URL toast, and the listener is attached even
        // when the view is hidden.
        val url = getLotteryConfig(tier)?.url ?: ""

        lotterView?.setOnClickListener(
            LotteryClickHandler(
                context,
                url,
                onClickListener,
                0
            )
        )
    }

    /**
     * Tier 0 and any value outside 1..4 map to no key and return false; unset switches default to
     * false.
     */
    fun isLotteryTierEnabled(tier: Int): Boolean {
        val switchKey: String? = when (tier) {
            1 -> "show_lottery_tier_plus"
            2 -> "show_lottery_tier_pre"
            3 -> "show_lottery_tier_pro"
            4 -> "show_lottery_tier_super"
            else -> null
        }

        if (!switchKey.isNullOrEmpty()) {
            return ConfigManager.getInstance()
                .getValue(switchKey, false) as Boolean
        }
        return false
    }

    fun showLotteryPopup(
        context: Context,
        lotteryTitle: AppCompatImageView?,
        onClickListener: (() -> Unit)?,
        lotteryTipClick: View?,
    ) {
        val inflater = LayoutInflater.from(context)
        val popupView = inflater.inflate(R.layout.layout_tier_explanation_lottery_popup, null)
        val triangleContent = popupView.findViewById<TextView>(
            R.id.ic_lottery_popup_triangle_content
        )

        val lotteryNotification = getLotteryNotification()
        val tipContent = lotteryNotification?.tipContent

        // Falls back to the tier_lottery_popup string when the notification or its tipContent is
        // missing or empty.
        triangleContent?.text = when {
            tipContent.isNullOrEmpty() -> "${Evernote.getAppContext().getString(R.string.tier_lottery_popup)}"
            else -> tipContent
        }

        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        // The popup shows below lotteryTitle, shifted up by 6dp.
        popupWindow.showAsDropDown(lotteryTitle, 0, dpToPx(-6))
        popupView.setOnClickListener(
            LandingNavClickListener(popupWindow, 2)
        )

        // The callback runs right after the popup is shown, not when the popup closes.
        onClickListener?.invoke()
    }

    private fun getLotteryConfig(tier: Int): LotteryConfig? {
        if (tier == 0) return null
        // Tiers outside 0..4 reach the throwing branch, so callers must pass 0 to 4;
        // bindLotteryClick filters out only 0.
        val key: String = when (tier) {
            1 -> "show_lottery_payment_success_plus"
            2 -> "show_lottery_payment_success_pre"
            3 -> "show_lottery_payment_success_pro"
            4 -> "show_lottery_payment_success_super"
            else -> throw NoWhenBranchMatchedException()
        }

        if (key.isNotEmpty()) {
            val lotteryConfig = ConfigManager.getInstance()
                .getValue(key, "") as String?
            if (!lotteryConfig.isNullOrEmpty()) {
                // The return inside runCatching leaves getLotteryConfig directly with the parsed
                // value; a parse exception reaches onFailure instead and yields null.
                runCatching {
                    return GsonUtils.gson.fromJson(
                        lotteryConfig,
                        LotteryConfig::class.java
                    )
                }.onFailure {
                    return null
                }
            }
        }
        return null
    }

    private fun getLotteryNotification(): LotteryNotification? {
        // One key serves every tier and is reread on each call, so bindLotteryView and
        // showLotteryPopup may see different values if the config changes between them.
        val config =
            ConfigManager.getInstance().getValue("four_tier_lottery_notification", "") as String?
        if (!config.isNullOrEmpty()) {
            runCatching {
                return GsonUtils.gson.fromJson(
                    config,
                    LotteryNotification::class.java
                )
            }.onFailure {
                return null
            }
        }
        return null
    }

}
