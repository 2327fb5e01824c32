package com.obnevio.jalnolix.ui

import android.content.Intent
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JalnoLixActivityTest {

    @Test
    fun fromANoteTheLinkedGraphOfThatNoteFillsTheContainer() {
        val intent = Intent(RuntimeEnvironment.getApplication(), JalnoLixActivity::class.java)
            .putExtra("from", "from_note")
            .putExtra("note_id", "note-42")
            .putExtra("note_title", "Plans")
        val activity = Robolectric.buildActivity(JalnoLixActivity::class.java, intent).create().get()
        activity.supportFragmentManager.executePendingTransactions()

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.graph_container)
        assertTrue(fragment is NoteLinkedGraphFragment)
        assertEquals("note-42", fragment!!.requireArguments().getString("note_id"))
        assertEquals("Plans", fragment.requireArguments().getString("note_title"))
    }
}
