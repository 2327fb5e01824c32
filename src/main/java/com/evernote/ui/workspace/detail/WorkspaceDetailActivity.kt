/*
 * Pin-lockable activity that hosts a WorkspacePagerFragment and hands it the launching intent as
 * its pendingIntent.
 */
package com.evernote.ui.workspace.detail

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.workspace.detail.pager.WorkspacePagerFragment

class WorkspaceDetailActivity : EvernoteFragmentActivity() {
    override fun isPinLockable() = true

    override fun getGAName() = "WorkspaceDetailActivity"

    override fun createFragment(): EvernoteFragment {
        val extraIntent = intent
        return WorkspacePagerFragment().apply {
            pendingIntent = extraIntent
        }
    }
}
