package com.evernote.note.composer

import android.content.Intent
import com.evernote.signIn
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.history.VersionDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NoteActivityTest {

    @Test
    fun aVersionFromTheNoteHistoryOpensInTheVersionDetailPage() {
        signIn()
        // HistoryListFragment.gotoVersionDetail opens the note screen this way
        val version = NoteVersion().apply { ts = 1_700_000_000_000L; snapshot = "snap-1" }
        val intent = Intent(RuntimeEnvironment.getApplication(), NoteActivity::class.java)
            .putExtra("note_guid", "note-1").putExtra("NOTE_TYPE", 4).putExtra("NAME", version.ts)
            .putExtra("IS_FROM_RTE_HISTORY", true).putExtra("RTE_HISTORY_CONTENT", version)
        val activity = Robolectric.buildActivity(NoteActivity::class.java, intent).create().get()

        val fragment = activity.getMainFragment()
        assertTrue(fragment is VersionDetailFragment)
        assertEquals("snap-1", (fragment!!.requireArguments().getSerializable("RTE_HISTORY_CONTENT") as NoteVersion).snapshot)
    }
}
