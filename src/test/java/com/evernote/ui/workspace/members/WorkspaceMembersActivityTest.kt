package com.evernote.ui.workspace.members

import androidx.appcompat.widget.Toolbar
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkspaceMembersActivityTest {

    @Test
    fun itTitlesItsToolbarWithTheMembersTitle() {
        val account = signIn()
        // the space's members row opens the screen through the workspace DAO's intent
        val intent = account.workspaceDao().createIntent("space-1")
        val activity = Robolectric.buildActivity(WorkspaceMembersActivity::class.java, intent).create().get()

        assertEquals(activity.getString(R.string.workspace_members), activity.findViewById<Toolbar>(R.id.toolbar).title.toString())
    }
}
