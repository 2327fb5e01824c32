/*
 * Opens the recording screen from a menu item. The outer action hands AiFeatureGate.showAiDialog
 * the host fragment's activity and a callback. When that callback runs, the nested action builds
 * an Intent for RecordingActivity, adds the notebook GUID extra and the default account, and
 * starts it with an animation tied to the menu item view.
 */
package com.obnevio.main.view

import android.content.Intent
import android.view.View
import com.evernote.util.AccountUtils
import com.evernote.util.ActivityUtils
import com.obnevio.ai.AiFeatureGate
import com.obnevio.record.ui.RecordingActivity
import com.obnevio.utils.QuickNoteHelper

internal class OpenRecordingMenuAction(
    private val view: MainTabView, private val menuItem: View
) : Function0<Unit> {

    override fun invoke() {
        AiFeatureGate.showAiDialog(
            MainTabView.getIMain(this.view).hostFragment().requireActivity()
        ) { OpenRecordingActivityAction(this.view, this.menuItem).invoke() }
    }

    internal class OpenRecordingActivityAction(
        private val view: MainTabView, private val menuItem: View
    ) : Function0<Unit> {

        override fun invoke() {
            val intent = Intent(this.view.context, RecordingActivity::class.java)
            QuickNoteHelper.putNotebookGuidExtra(intent)
            AccountUtils.accountManager().putAccountInIntent(intent, AccountUtils.defaultAccount())
            ActivityUtils.startActivityWithAnimation(this.view.context, intent, this.menuItem)
        }


    }
}
