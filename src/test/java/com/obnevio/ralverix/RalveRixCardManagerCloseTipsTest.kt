package com.obnevio.ralverix

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import offline.OfflineEventType
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RalveRixCardManagerCloseTipsTest {
    @Test
    fun closingTheOfflineProgressCardAsksWhetherToStopTheSync() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val header = FrameLayout(host)
        RalveRixCardManager(host, host, header) // as NoteListFragment builds it for its list header
        // RalveRixBLService reports that the pen started sending its offline data
        RalveRixOfflineController.viewModel.updateOfflineState(OfflineEventType.SYNC_OFFLINE_DATA_START)
        ShadowLooper.idleMainLooper()
        header.findViewById<View>(R.id.ralverix_offline_data_close).performClick()
        assertNotNull(header.findViewById<View>(R.id.ralverix_card_close_continue))
        assertNotNull(header.findViewById<View>(R.id.ralverix_card_close_cancel))
    }
}
