package com.obnevio.everreccard.ui.dialog

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.evernote.util.AccountUtils
import com.evernote.util.ActivityUtils
import com.obnevio.ai.AiFeatureGate
import com.obnevio.record.ui.RecordingActivity
import com.obnevio.utils.QuickNoteHelper

internal class RecordMeetingAction(
    private val activity: FragmentActivity,
    private val view: View) : () -> Unit {
    override fun invoke() {
        // The recording starts only if the AI check allows it.
        AiFeatureGate.showAiApplyDialog(activity, launchCallback = StartMeetingRecordingAction(activity, view))
    }

    internal class StartMeetingRecordingAction(
        private val activity: FragmentActivity,
        private val view: View) : () -> Unit {
        /**
         * Opens recording in meeting mode with the notebook GUID extra and the default account.
         * The view is passed on to the start animation.
         */
        override fun invoke() {
            val intent = Intent(activity, RecordingActivity::class.java)
            QuickNoteHelper.putNotebookGuidExtra(intent)
            intent.putExtra("is_meeting_mode", true)
            val accountManager = AccountUtils.accountManager()
            accountManager.putAccountInfo(
                intent,
                AccountUtils.defaultAccount()
            )
            ActivityUtils.startActivityWithAnimation(activity, intent, view)
        }
    }
}
