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
        val fragment = listOfNotebook("nb-1")
        // as NoteListFragment registers it for NOTEBOOK_RENAMED, and NotebookUtil sends the rename
        val rename = Intent("com.obnevio.action.NOTEBOOK_RENAMED")
            .putExtra("notebook_guid", "nb-1").putExtra("notebook_new_name", "Trips 2026")

        NotebookRenameReceiver(fragment).onReceive(RuntimeEnvironment.getApplication(), rename)

        assertEquals("Trips 2026", fragment.notebookName)
    }

    @Test
    fun renamingAnotherNotebookLeavesTheNoteListsNameAlone() {
        val fragment = listOfNotebook("nb-1").apply { notebookName = "Trips" }
        val rename = Intent("com.obnevio.action.NOTEBOOK_RENAMED")
            .putExtra("notebook_guid", "nb-2").putExtra("notebook_new_name", "Recipes")

        NotebookRenameReceiver(fragment).onReceive(RuntimeEnvironment.getApplication(), rename)

        assertEquals("Trips", fragment.notebookName)
    }

    // a list of the notebook with this guid, as the list's refresh sets it from the notebook row
    private fun listOfNotebook(guid: String) = NoteListFragment().also {
        NoteListFragment::class.java.getDeclaredField("notebookGuid2").apply { isAccessible = true }.set(it, guid)
    }
}
