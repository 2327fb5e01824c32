package com.evernote.ui.workspace.list

import android.content.Intent
import android.view.ViewGroup
import androidx.core.view.children
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.common.views.CreateNoteView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkspaceListActivityTest {

    @Test
    fun theWorkspaceListCarriesTheCreateNoteButtons() {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), WorkspaceListActivity::class.java)
        val activity = Robolectric.buildActivity(WorkspaceListActivity::class.java, intent).create().get()

        // the skittles controller puts one create-note button into the screen's own container
        val container = activity.findViewById<ViewGroup>(R.id.base_activity_layout)
        assertEquals(1, container.children.count { it is CreateNoteView })
    }
}
