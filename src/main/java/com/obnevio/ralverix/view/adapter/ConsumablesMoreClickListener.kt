/*
 * Shared click handler for the consumables "more" button. It records a tracking event, then opens
 * the cover list activity from the clicked view's context.
 */
package com.obnevio.ralverix.view.adapter

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.ralverix.activity.RalveRixCoverListActivity

object ConsumablesMoreClickListener: View.OnClickListener {
    override fun onClick(v: View) {
        Tracker.trackEvent("yx_pen", "new_homepage_page", "consumables_more_button", null)
        RalveRixCoverListActivity.start(v.context)
    }
}
