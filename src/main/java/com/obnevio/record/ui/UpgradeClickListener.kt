/*
 * Handles a tap on the upgrade offer by opening the tier carousel for the current account at
 * ServiceLevel.PRO with the offer code. It then logs and tracks an accepted_upsell event under the
 * given category.
 */
package com.obnevio.record.ui

import android.view.View
import app.lanlevel.MediaHelper
import app.image.ServiceLevel
import com.evernote.client.tracker.Tracker
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils

/**
 * 升级点击事件
 */
class UpgradeClickListener(
    private val activity: RecordingActivity,
    private val category: String,
    private val offerCode: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(
            NewTierCarouselActivity.createIntent(
                AccountUtils.accountManager().account, activity, true,
                ServiceLevel.PRO, offerCode
            )
        )
        MediaHelper.logInfo("category: $category accepted offerCode: $offerCode")
        Tracker.trackEvent(
            category,
            "accepted_upsell",
            offerCode,
            null
        )
    }
}
