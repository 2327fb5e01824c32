package com.evernote.ui

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotebookRenameReceiverTest {

    @Test
    fun aRenamedNotebookGivesTheNoteListItsNewName() {
        val fragment = NoteListFragment()
        // as NoteListFragment registers it for NOTEBOOK_RENAMED, and NotebookUtil sends the rename
        val rename = Intent("com.obnevio.action.NOTEBOOK_RENAMED")
            .putExtra("notebook_guid", "nb-1").putExtra("notebook_new_name", "Trips 2026")

        NotebookRenameReceiver(fragment).onReceive(RuntimeEnvironment.getApplication(), rename)

        assertEquals("Trips 2026", fragment.notebookName)
    }
}
