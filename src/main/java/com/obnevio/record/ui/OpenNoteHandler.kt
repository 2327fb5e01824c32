/*
 * Handles the note-processing result by opening the note view for the activity's noteGuid and
 * finishing the activity. It shows a toast instead when no view intent is returned.
 */
package com.obnevio.record.ui

import android.widget.Toast
import com.evernote.util.AccountUtils
import logging3.Timber as AppLog

private class OpenNoteHandler(private val activity: RecordingActivity) : (Pair<Boolean, String?>) -> Unit {
    override fun invoke(args: Pair<Boolean, String?>) {
        // The success flag only gates a debug log of the second value; navigation is attempted
        // whether the flag is true or false.
        if (args.first) {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "处理会议笔记成功 ${args.second}")
            }
        }

        val intent = AccountUtils.accountManager().account.uiHelper.getViewNoteIntent(
            activity.args.noteGuid, true
        )

        if (intent != null) {
            activity.startActivity(intent)
            activity.finish()
        } else {
            Toast.makeText(activity, "无法打开笔记", Toast.LENGTH_SHORT).show()
        }
    }
}
