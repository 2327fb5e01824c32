package com.obnevio.jalnolix.ui

import android.app.Activity
import android.content.Intent
import com.evernote.signIn
import com.obnevio.jalnolix.event.CreateLinkResult
import com.obnevio.rxbus.RxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TranslucentNoteActivityTest {

    @Test
    fun aCreatedLinkIsHandedBackAndTheEditorCloses() {
        signIn()
        // the graph's link editing opens the note's view intent on this screen (BaseGraphDialogFragment.startLinkEditActivity)
        val intent = Intent("com.obnevio.action.VIEW_NOTE").setClass(RuntimeEnvironment.getApplication(), TranslucentNoteActivity::class.java)
            .putExtra("note_guid", "note-1").putExtra("NEED_LINK_TITLE", "Other").putExtra("NEED_LINK_URL", "evernote:///view/1/s1/n2/n2/")
            .putExtra("SLINCE_EDIT_NOTE", true)
        val activity = Robolectric.buildActivity(TranslucentNoteActivity::class.java, intent).create().get()

        RxBus.getDefault().post(CreateLinkResult(true))
        RxBus.getDefault().removeStickyEvent(CreateLinkResult::class.java)

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("create_linke_success", false))
    }
}
