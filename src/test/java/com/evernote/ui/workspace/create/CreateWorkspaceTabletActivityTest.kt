package com.evernote.ui.workspace.create

import android.content.Intent
import android.view.View
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CreateWorkspaceTabletActivityTest {

    @Test
    fun theTabletScreenHostsTheCreateSpaceFormUnderItsToolbar() {
        // user 42 is stored and made active as EvernoteService.finishLogIn does
        signIn()
        // WorkspacesListFragment opens this class on tablets with a plain intent
        val intent = Intent(RuntimeEnvironment.getApplication(), CreateWorkspaceTabletActivity::class.java)
        val activity = Robolectric.buildActivity(CreateWorkspaceTabletActivity::class.java, intent).create().start().get()

        assertEquals(activity.getString(R.string.create_space), activity.supportActionBar!!.title.toString())
        // the form's create action stands in the tablet layout's toolbar and waits for a title
        assertFalse(activity.findViewById<View>(R.id.action_create).isEnabled)
    }
}
