package com.obnevio.workspace

import com.evernote.ui.workspace.list.WorkspacesListFragment
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkSpaceActivityTest {

    @Test
    fun itShowsTheWorkspaceListAndHomeCloses() {
        val activity = Robolectric.buildActivity(WorkSpaceActivity::class.java).create().start().get()

        val fragment = activity.currentFragment
        assertTrue(fragment is WorkspacesListFragment)
        assertSame(fragment, activity.supportFragmentManager.fragments.single { it is WorkspacesListFragment })

        activity.onActionBarHomeIconClicked()
        assertTrue(activity.isFinishing)
    }
}
