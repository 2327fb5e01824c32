package com.evernote.ui.workspace.detail

import com.evernote.signIn
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.workspace.detail.pager.WorkspacePagerFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkspaceDetailActivityTest {

    @Test
    fun theSpaceNameOfTheOpeningIntentTitlesThePager() {
        val account = signIn()
        // the spaces list opens a space this way
        val intent = WorkspaceDetailFragment.createIntent(account, "space-1", "Team plans")
        val activity = Robolectric.buildActivity(WorkspaceDetailActivity::class.java, intent).create().get()
        activity.supportFragmentManager.executePendingTransactions()

        val pager = activity.supportFragmentManager
            .findFragmentByTag(EvernoteFragmentActivity.EVERNOTE_MAIN_FRAGMENT) as WorkspacePagerFragment
        assertEquals("Team plans", pager.getTitle2())
    }
}
