/*
 * Logs a paywall analytics event when a banner is dismissed. The event is chosen by which banner
 * it was and by the user's tier. Each branch reads the fragment through host, skips premium users,
 * tags the event with the user id and picks a plus or basic label.
 */
package com.obnevio.everscan.audiolist

import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.common.metrics.analytics.CustomDimension
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.AccountUtils

// clickSource 0: file size banner, 1: quota banner
class PaywallDismissListener(private val clickSource: Int, private val host: Any) : EvernoteBanner.OnDismissListener {
    override fun onDismiss() {
        // Any clickSource other than 0 or 1 does nothing.
        when (clickSource) {
            0 -> {
                // host must be an AudioListFragment.SortClickListener, or the cast throws
                // ClassCastException.
                with((host as AudioListFragment.SortClickListener).fragment) {
                    val viewModel = audioModel()
                    val currentAccount = account
                    // A null audio model aborts with NullPointerException before any event is
                    // sent. Otherwise the model is not used here.
                    if (viewModel == null) throw NullPointerException()
                    // The tier is read from the account manager's account, while the user id is
                    // read from the fragment's account.
                    val info = AccountUtils.accountManager().account.info()
                    if (!info.isPremium()) {
                        val outputData = HashMap<CustomDimension, String>()
                        outputData[CustomDimension.USER_ID] = currentAccount.info().getUserId().toString()
                        // Example: a non-premium plus user who dismisses the file size banner logs
                        // plus_filesize_click, and a non-premium user without plus logs
                        // basic_filesize_click.
                        when (info.isPlus()) {
                            true -> AnalyticsTracker.trackEventWithDimensions("Library", "paywall",
                                    "plus_filesize_click",
                                    outputData,
                                    null)
                            else -> AnalyticsTracker.trackEventWithDimensions("Library", "paywall",
                                    "basic_filesize_click",
                                    outputData,
                                    null)
                        }
                    }
                }

            }
            // Follows the same steps as branch 0, with quota labels.
            1 -> {
                with((host as AudioListFragment.SortClickListener).fragment) {
                    val viewModel = audioModel()
                    val currentAccount = account
                    if (viewModel == null) throw NullPointerException()
                    val info = AccountUtils.accountManager().account.info()
                    if (!info.isPremium()) {
                        val outputData = HashMap<CustomDimension, String>()
                        outputData[CustomDimension.USER_ID] = currentAccount.info().getUserId().toString()
                        when (info.isPlus()) {
                            true -> AnalyticsTracker.trackEventWithDimensions("Library", "paywall",
                                    "plus_quota_click",
                                    outputData,
                                    null)
                            else -> AnalyticsTracker.trackEventWithDimensions("Library", "paywall",
                                    "basic_quota_click",
                                    outputData,
                                    null)
                        }
                    }
                }

            }
        }
    }
}
