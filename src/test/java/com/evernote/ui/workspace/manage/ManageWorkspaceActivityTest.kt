package com.evernote.ui.workspace.manage

import android.content.Intent
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ManageWorkspaceActivityTest {

    @Test
    fun itTitlesItsToolbarWithTheManageSpaceFormTitle() {
        signIn()
        // WorkspaceDetailFragment starts the screen with the space's guid
        val intent = Intent(RuntimeEnvironment.getApplication(), ManageWorkspaceActivity::class.java)
            .putExtra("EXTRA_WORKSPACE_GUID", "space-1")
        val activity = Robolectric.buildActivity(ManageWorkspaceActivity::class.java, intent).create().get()

        assertEquals(activity.getString(R.string.manage_space), activity.supportActionBar!!.title.toString())
    }
}
