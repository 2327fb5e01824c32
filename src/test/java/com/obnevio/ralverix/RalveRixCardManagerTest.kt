package com.obnevio.ralverix

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.ralverix.sync.RalveRixSyncManager
import offline.OfflineEventType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RalveRixCardManagerTest {

    /** The list header that the cards are shown in, with its manager built as NoteListFragment builds it. */
    private fun cardsHeader(): FrameLayout {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val header = FrameLayout(host)
        RalveRixCardManager(host, host, header)
        return header
    }

    @Test
    fun gotItOnTheNotesCreatedCardKeepsTheCardClosed() {
        AppPreferences.writeBoolean("has_manual_connect_ever_pen", true) // a pen was connected, so checkCache restores cards
        val header = cardsHeader()
        RalveRixOfflineController.viewModel.updateOfflineState(OfflineEventType.CREATE_NOTE_END) // as OfflineCreateNoteManager ends
        ShadowLooper.idleMainLooper()
        header.findViewById<View>(R.id.ralverix_generate_note_success_close).performClick()
        RalveRixOfflineController.checkCache() // the home page checks again, as when the clipper card hides
        ShadowLooper.idleMainLooper()
        assertEquals(0, header.childCount)
        assertEquals("NONE", RalveRixOfflineController.cacheInfo.state)
    }

    @Test
    fun closingTheOfflineProgressCardAsksWhetherToStopTheSync() {
        val header = cardsHeader()
        // RalveRixBLService reports that the pen started sending its offline data
        RalveRixOfflineController.viewModel.updateOfflineState(OfflineEventType.SYNC_OFFLINE_DATA_START)
        ShadowLooper.idleMainLooper()
        header.findViewById<View>(R.id.ralverix_offline_data_close).performClick()
        assertNotNull(header.findViewById<View>(R.id.ralverix_card_close_continue))
        assertNotNull(header.findViewById<View>(R.id.ralverix_card_close_cancel))
    }

    @Test
    fun cancelOnTheCloseTipsCardStopsTheOfflineSync() {
        val header = cardsHeader()
        val offline = RalveRixOfflineController.viewModel
        offline.updateOfflineState(OfflineEventType.SYNC_OFFLINE_DATA_START) // as RalveRixBLService reports
        offline.postState(OfflineEventType.SYNC_OFFLINE_DATA_PROGRESS, 40)
        ShadowLooper.idleMainLooper()
        header.findViewById<View>(R.id.ralverix_offline_data_close).performClick()
        header.findViewById<View>(R.id.ralverix_card_close_cancel).performClick()
        offline.postState(OfflineEventType.SYNC_OFFLINE_DATA_PROGRESS, 50) // the pen's next progress report
        ShadowLooper.idleMainLooper()
        assertEquals(0, header.childCount)
    }

    @Test
    fun continueOnTheSyncErrorCardStartsTheSyncAgain() {
        RalveRixOfflineController.saveCacheInfo("SYNC_DOT_TO_SERVER_ERROR", "offline.json") // the cached offline data the upload failed on
        val header = cardsHeader()
        RalveRixOfflineController.viewModel.updateOfflineState(OfflineEventType.SYNC_DOT_TO_SERVER_ERROR) // as the dot upload fails
        ShadowLooper.idleMainLooper()
        RalveRixSyncManager.setSyncing(true) // a sync run is active, so the retry's restartSync queues instead of starting a thread
        header.findViewById<View>(R.id.ralverix_card_error_continue).performClick()
        RalveRixSyncManager.pendingRequests.clear()
        RalveRixSyncManager.setSyncing(false)
        ShadowLooper.idleMainLooper()
        assertNotNull(header.findViewById<View>(R.id.ralverix_card_sync_bitmap_progressbar))
    }
}
