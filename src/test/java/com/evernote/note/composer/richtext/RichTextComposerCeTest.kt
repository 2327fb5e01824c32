package com.evernote.note.composer.richtext

import android.content.Intent
import android.os.Environment
import com.evernote.android.ce.event.ContentChangedCeEvent
import com.evernote.note.composer.NewNoteActivity
import com.evernote.signIn
import com.evernote.ui.note.CeNoteFragment
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class RichTextComposerCeTest {

    @Test
    fun aNoteWhoseEditorReportsTypedTextIsNotEmpty() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        signIn()
        val activity = Robolectric.buildActivity(NewNoteActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), NewNoteActivity::class.java)).setup().get()
        val composer = (activity.getMainFragment() as CeNoteFragment).composer

        // the editor's page reports a change after the user types text, no attachment added
        composer.onContentChanged(ContentChangedCeEvent("rte", false, "1"))

        assertFalse(composer.isEmpty())
    }
}
