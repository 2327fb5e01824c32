/*
 * Header icon bound to the pen cover key; a click opens RalveRixActivity and then records a
 * homepage click event.
 */
package com.obnevio.home.view.headericon

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.ralverix.RalveRixActivity

class RalveRixIcon : HeaderIcon() {
    init {
        configKey = "home_ever_pen_cover_icon"
    }

    override fun onClick(view: View) {
        RalveRixActivity.start(view.context)
        Tracker.trackEvent("redesign", "homepage", "ralverix_click", null)
    }
}
