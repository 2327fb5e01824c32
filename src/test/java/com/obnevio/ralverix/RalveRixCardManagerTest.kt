package com.obnevio.ralverix

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import offline.OfflineEventType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RalveRixCardManagerTest {
    @Test
    fun gotItOnTheNotesCreatedCardKeepsTheCardClosed() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        AppPreferences.writeBoolean("has_manual_connect_ever_pen", true) // a pen was connected, so checkCache restores cards
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val header = FrameLayout(host)
        RalveRixCardManager(host, host, header) // as NoteListFragment builds it for its list header
        RalveRixOfflineController.viewModel.updateOfflineState(OfflineEventType.CREATE_NOTE_END) // as OfflineCreateNoteManager ends
        ShadowLooper.idleMainLooper()
        header.findViewById<View>(R.id.ralverix_generate_note_success_close).performClick()
        RalveRixOfflineController.checkCache() // the home page checks again, as when the clipper card hides
        ShadowLooper.idleMainLooper()
        assertEquals(0, header.childCount)
        assertEquals("NONE", RalveRixOfflineController.cacheInfo.state)
    }
}
