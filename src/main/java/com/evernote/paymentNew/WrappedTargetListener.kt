/*
 * Wraps one target so that it can serve either as a window-insets listener or as a banner dismiss
 * listener. Insets are handed to MultiTabPaymentActivity.applyWindowInsets and returned unchanged.
 * A dismissal sends a paywall analytics event tagged by account tier. Each callback casts
 * wrappedTarget to its own expected type, so an instance only works for the callback that matches
 * what it wraps; the other cast throws ClassCastException.
 */
package com.evernote.paymentNew

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import analytics.AnalyticsDimension
import com.evernote.client.tracker.Tracker
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.AccountUtils
import com.obnevio.library.MyLibraryFragment

class WrappedTargetListener(val wrappedTarget: Any?) :
    OnApplyWindowInsetsListener,
    EvernoteBanner.DismissListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        MultiTabPaymentActivity.applyWindowInsets(wrappedTarget as MultiTabPaymentActivity, v, insets)
        return insets
    }

    /**
     * Pro accounts send nothing. Otherwise the label is chosen by checking plus, then premium,
     * then everything else. The tier comes from the account manager's current account, while the
     * user id comes from the fragment's account.
     */
    override fun onDismiss() {
        val fragment = wrappedTarget as MyLibraryFragment
        val account = AccountUtils.accountManager().account.accountInfo
        if (!account.isPro) {
            val param: MutableMap<AnalyticsDimension, String?> =
                HashMap()
            param[AnalyticsDimension.USER_ID] = fragment.account.accountInfo.accountId.toLong().toString()
            if (account.isPlus) {
                Tracker.trackEvent(
                    "Library",
                    "paywall",
                    "plus_quota_click",
                    param,
                    null
                )
            } else if (account.isPremium) {
                Tracker.trackEvent(
                    "Library",
                    "paywall",
                    "pre_quota_click",
                    param,
                    null
                )
            } else {
                Tracker.trackEvent(
                    "Library",
                    "paywall",
                    "basic_quota_click",
                    param,
                    null
                )
            }
        }
    }
}
