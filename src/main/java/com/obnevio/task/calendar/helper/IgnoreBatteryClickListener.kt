/*
 * Handles the battery dialog's positive button by dismissing the dialog, then starting
 * ReminderNotEffectActivity from the activity that showed it, using an intent built by
 * AndroidUtils.
 */
package com.obnevio.task.calendar.helper

import android.app.Activity
import android.content.DialogInterface
import com.evernote.task.util.AndroidUtils
import com.evernote.ui.ReminderNotEffectActivity

class IgnoreBatteryClickListener(val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        activity.startActivity(
                AndroidUtils.newIntentWithExtras(activity, ReminderNotEffectActivity::class.java)
        )
    }
}
