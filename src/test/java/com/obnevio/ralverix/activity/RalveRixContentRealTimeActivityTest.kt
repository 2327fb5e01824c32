package com.obnevio.ralverix.activity

import android.content.Intent
import android.view.View
import com.evernote.Evernote
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RalveRixContentRealTimeActivityTest {

    @Test
    fun saveToNoteOpensThePreviewOfTheWrittenPage() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        // a signed-in user's pen pages live in the account's database
        signIn()
        // startRealTimeActivity opens the live page with these extras while a pen writes
        val intent = Intent(RuntimeEnvironment.getApplication(), RalveRixContentRealTimeActivity::class.java)
            .putExtra("position", 4).putExtra("noteBookGuid", "nb-1").putExtra("dotPageId", 4)
            .putExtra("nbType", 0).putExtra("page_guid", "page-5").putExtra("isFromContent", false)
        val activity = Robolectric.buildActivity(RalveRixContentRealTimeActivity::class.java, intent).create().get()

        activity.findViewById<View>(R.id.container_save_to_note).performClick()

        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(RalveRixContentPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals("page-5", preview.getStringExtra("page_guid"))
    }
}
