/*
 * Chooses between a discount countdown banner and an SVIP AI banner. bindCashier is the entry
 * point: it asks the view model to fetch a countdown when the remote flag is on, otherwise may
 * apply the SVIP banner at once, and then observes the view model's countdown LiveData. Each
 * emitted countdown goes through updateCountDownBanner, which shows the countdown layout only
 * while the countdown is running and otherwise falls back to the SVIP AI banner when supportSvipAi
 * is true. The config flag is read again on every check.
 */
package app.payment.countdown

import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.config2.ConfigManager
import app.payment3.PaymentFlowUtils
import com.evernote.payment.countdown.model.CountDown
import com.evernote.payment.countdown.view.CountDownLayout
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.LocaleUtils2
import com.obnevio.R
import com.obnevio.coupon.viewmodel.ToolCashierVM
import com.obnevio.freetrial.FreeTrialHelper

object PaymentCountDownBanner {

    fun updateCountDownBanner(
        root: CountDownLayout?,
        supportSvipAi: Boolean,
        activity: EvernoteFragmentActivity?,
        svipBannerRoot: LinearLayout?,
        svipAiBackground: LinearLayout?,
        countDown: CountDown?
    ) {
        // Running means current is in [start, end): with start 100 and end 200, the banner shows
        // for current 100 through 199 and hides at 200.
        val valid = countDown != null &&
            isCountDownEnabled() &&
            countDown.current >= countDown.start &&
            countDown.current < countDown.end
        root?.visibility = if (valid) View.VISIBLE else View.GONE
        if (valid) {
            root?.setCountDown(countDown)
        } else if (supportSvipAi) {
            applySvipAiBanner(activity, svipBannerRoot, svipAiBackground)
        }
    }

    private fun applySvipAiBanner(
        activity: EvernoteFragmentActivity?,
        svipBannerRoot: LinearLayout?,
        svipAiBackground: LinearLayout?
    ) {
        // If the activity or either view is null, nothing is changed.
        activity ?: return
        svipBannerRoot ?: return
        svipAiBackground ?: return
        // When the flag is off, the root is hidden explicitly, so a banner shown on an earlier
        // call does not stay visible.
        if (!FreeTrialHelper.isSvipUpcomingShowEnabled()) {
            svipBannerRoot.visibility = View.GONE
            return
        }
        svipBannerRoot.visibility = View.VISIBLE
        svipBannerRoot.findViewById<View>(R.id.svip_ai_font_view).let { v ->
            if (LocaleUtils2.isChinese()) v.visibility = View.VISIBLE else v.visibility = View.GONE
        }
        // Basic users get the grey root colour and the _free drawable variant; all other users get
        // the white colour and the plain drawable.
        if (PaymentFlowUtils.isBasicUser()) {
            svipBannerRoot.setBackgroundColor(ContextCompat.getColor(activity, R.color.yxcommon_day_fff3f3f3))
            svipAiBackground.setBackgroundResource(R.drawable.svip_ai_banner_tip_bg_r14_free)
        } else {
            svipBannerRoot.setBackgroundColor(ContextCompat.getColor(activity, R.color.yxcommon_day_ffffff))
            svipAiBackground.setBackgroundResource(R.drawable.svip_ai_banner_tip_bg_r14)
        }
    }

    private fun isCountDownEnabled(): Boolean {
        // If the key is missing, the default false applies, so the countdown stays off unless it
        // is configured.
        return ConfigManager.getInstance().getValue("payment_discount_countdown_enabled", false) as Boolean
    }

    fun bindCashier(
        activity: EvernoteFragmentActivity?,
        viewModel: ToolCashierVM?,
        root: CountDownLayout?,
        supportSvipAi: Boolean,
        svipBannerRoot: LinearLayout?,
        svipAiBackground: LinearLayout?
    ) {
        activity ?: return
        viewModel ?: return
        // The fetch runs only when the flag is on; otherwise the SVIP banner is applied up front,
        // and the observer may apply it again on later emissions.
        if (isCountDownEnabled()) {
            viewModel.fetchCountDownFromServer()

        } else if (supportSvipAi) {
            applySvipAiBanner(activity, svipBannerRoot, svipAiBackground)
        }
        // The observer follows the activity's lifecycle, and each call to bindCashier registers
        // one more observer.
        viewModel.getCountDownLiveData().observe(activity) {
            updateCountDownBanner(
                root,
                supportSvipAi,
                activity,
                svipBannerRoot,
                svipAiBackground,
                it
            )
        }
    }
}
