/*
 * Shows one of two upgrade paywall dialogs and records analytics for each step a user takes in
 * them. Both methods log an opening event, then fill a PayWallDialog.PayWallBuilder with icon,
 * texts, colour and click handlers, and show the result through the given FragmentManager. The
 * positive handler logs "upgrate" and opens the tier carousel for ServiceLevel.PRO with a source
 * tag. The negative handler only logs "cancel". Every event goes through trackEvent under the
 * "yx_pen" category.
 */
package com.obnevio.ralverix

import android.app.Activity
import android.graphics.Color
import androidx.fragment.app.FragmentManager
import com.evernote.client.tracker.Tracker
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.paywall.dialog.PayWallDialog
import app.image.ServiceLevel

object RalveRixPayWallHelper {

    //收藏付费墙
    fun showFavoritesPayWall(activity: Activity, fragmentManager: FragmentManager) {
        // Logs the opening as action "click_pop" with the feature name as label, before the dialog
        // is built.
        trackEvent("click_pop", "favorites_cover")
        PayWallDialog.PayWallBuilder()
            .apply {
                iconRes = R.drawable.ic_favorites_cover
                titleRes = R.string.ralverix_favorites_paywall_title
                subTitleRes = R.string.ralverix_favorites_paywall_sub_title
                operateTitleRes = R.string.ralverix_paywall_positive
                operateSubTitleRes = R.string.ralverix_favorites_paywall_button_sub_title
                // Both paywalls set the same colour as payWallType.
                payWallType = Color.parseColor("#00B548")
                // Uses the activity captured when the dialog was shown; the account is read when
                // the button is pressed, not when the dialog opens.
                operateClick = {
                    trackEvent("favorites_cover", "upgrate")
                    activity.startActivity(
                        NewTierCarouselActivity.createOpaqueIntent(
                            AccountUtils.accountManager().account,
                            activity,
                            true,
                            ServiceLevel.PRO,
                            "yx_pen_favorites_cover"
                        )
                    )
                }
                extraOperateRes = R.string.ralverix_paywall_negative
                strikeThrough = false
                // Only records the cancel; nothing in this handler closes the dialog.
                extraClick = {
                    trackEvent("favorites_cover", "cancel")
                }
            }.build().show(fragmentManager, "showFavoritesPayWall")
    }

    //轨迹下载付费墙
    fun showTrackDownloadPayWall(activity: Activity, fragmentManager: FragmentManager) {
        // Same sequence as the favorites paywall, with "track_download" as the label and different
        // texts and icon.
        trackEvent("click_pop", "track_download")
        PayWallDialog.PayWallBuilder()
            .apply {
                iconRes = R.drawable.ic_track_download
                titleRes = R.string.ralverix_content_paywall_title
                subTitleRes = R.string.ralverix_content_paywall_sub_title
                operateTitleRes = R.string.ralverix_paywall_positive
                operateSubTitleRes = R.string.ralverix_content_paywall_button_sub_title
                payWallType = Color.parseColor("#00B548")
                operateClick = {
                    trackEvent("track_download", "upgrate")
                    activity.startActivity(
                        NewTierCarouselActivity.createOpaqueIntent(
                            AccountUtils.accountManager().account,
                            activity,
                            true,
                            ServiceLevel.PRO,
                            "yx_pen_track_download"
                        )
                    )
                }
                extraOperateRes = R.string.ralverix_paywall_negative
                strikeThrough = false
                extraClick = {
                    trackEvent("track_download", "cancel")
                }
            }.build().show(fragmentManager, "showSavePayWall")
    }

    /**
     * The event value is always null; only the action and the label change between calls.
     */
    fun trackEvent(action: String, label: String) {
        Tracker.trackEvent("yx_pen", action, label, null)
    }
}
