package com.evernote.ui.workspace.detail

import androidx.recyclerview.widget.RecyclerView
import app.model3.WorkspaceModel
import com.evernote.client.SyncEvent2
import com.evernote.client.SyncService
import com.evernote.signIn
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.workspace.detail.pager.WorkspacePagerFragment
import com.evernote.waitFor
import com.obnevio.R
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
        assertEquals("Team plans", pager.getToolbarTitle())
    }

    @Test
    fun aSpaceShowsItsStoredStateAndReloadsItAfterTheSyncItAsksForOnComingBack() {
        val account = signIn().apply { getAccountInfo().setUsername("ana", true); getAccountInfo().setAuthToken("token", true) }
        // as WorkspaceSync stores a space and NotebookManager links its backing notebook to it
        account.workspaceDao().saveItem(WorkspaceModel("space-1", name = "Team plans", backingNotebookGuid = "nb-1", usn = 1)).blockingAwait()
        account.noteStoreProvider.updateWorkspaceAssociation("nb-1", "space-1", false).blockingAwait()
        val intent = WorkspaceDetailFragment.createIntent(account, "space-1", "Team plans")
        val screen = Robolectric.buildActivity(WorkspaceDetailActivity::class.java, intent).setup()
        val pager = screen.get().supportFragmentManager
            .findFragmentByTag(EvernoteFragmentActivity.EVERNOTE_MAIN_FRAGMENT) as WorkspacePagerFragment
        val detail = pager.childFragmentManager.fragments.filterIsInstance<WorkspaceDetailFragment>().single()
        // the first state brings the stored space (its name is where the create-note button files)
        waitFor { detail.workspaceName == "Team plans" }
        // and the list of its notebooks and notes
        waitFor { detail.requireView().findViewById<RecyclerView>(R.id.list).adapter != null }

        // back from another app the screen asks for a sync, which renames the space and ends as SyncService ends it
        screen.pause().stop().restart().resume()
        account.workspaceDao().saveItem(WorkspaceModel("space-1", name = "Team roadmap", backingNotebookGuid = "nb-1", usn = 2)).blockingAwait()
        SyncService.postEvent(SyncEvent2.SyncDone(account, 2, true, null, System.currentTimeMillis(), false, false, -1), true)
        waitFor { detail.workspaceName == "Team roadmap" }
    }
}
