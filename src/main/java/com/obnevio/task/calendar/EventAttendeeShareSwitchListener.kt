/*
 * Listener for the share switch: on each change it relabels the switch as enabled or disabled to
 * match its checked state and logs invitation_open or invitation_close.
 */
package com.obnevio.task.calendar

import android.widget.CompoundButton
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.task.calendar.widget.NoToggleSwitch

/**
 * 共享开关状态监听
 */
internal fun EventAttendeeActivity.shareSwitchListener() =
    CompoundButton.OnCheckedChangeListener { _, isChecked ->
        findViewById<NoToggleSwitch>(R.id.switch_enable_share).text =
            getString(if (isChecked) R.string.schedule_invitation_enabled else R.string.schedule_invitation_disabled)
        Tracker.trackEvent("task", "schedule_invite_set", if (isChecked) "invitation_open" else "invitation_close", null)
    }
