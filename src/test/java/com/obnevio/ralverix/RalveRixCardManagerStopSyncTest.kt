package com.obnevio.ralverix

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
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
class RalveRixCardManagerStopSyncTest {
    @Test
    fun cancelOnTheCloseTipsCardStopsTheOfflineSync() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val header = FrameLayout(host)
        RalveRixCardManager(host, host, header) // as NoteListFragment builds it for its list header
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
}
