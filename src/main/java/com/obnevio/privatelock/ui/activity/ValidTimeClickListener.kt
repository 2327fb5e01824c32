/*
 * When a validity-period item is tapped, this saves the period, clears stored valid times if zero
 * was chosen, logs the choice and refreshes the adapter.
 */
package com.obnevio.privatelock.ui.activity

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.privatelock.PrivateLockManager
import com.obnevio.privatelock.util.setPrivateLockValidTime

class ValidTimeClickListener(
        val minutes: Int,
        val adapter: ValidTimeAdapter
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Converts minutes to milliseconds as a Long; for example, 5 gives 300000.
        setPrivateLockValidTime(minutes * 60000L)
        if (minutes == 0) {
            PrivateLockManager.clearValidTimes()
            Tracker.trackEvent("privacy_lock", "click", "valid_period_none", null)
        } else {
            Tracker.trackEvent("privacy_lock", "click", "valid_period_${minutes}_min", null)
        }
        adapter.notifyDataSetChanged()
    }
}
