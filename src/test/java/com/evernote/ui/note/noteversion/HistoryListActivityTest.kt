package com.evernote.ui.note.noteversion

import android.app.Activity
import android.content.Intent
import com.evernote.note.composer.draft.DraftResource
import com.evernote.ui.note.bean.RecoveryEvent
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistoryListActivityTest {

    @Test
    fun aRestoredVersionIsPostedAsARecoveryEventAndTheListCloses() {
        val activity = Robolectric.buildActivity(HistoryListActivity::class.java).setup().get()
        val received = ArrayList<RecoveryEvent>()
        val subscriber = object {
            @RxBusSubscribe
            fun onRecovery(event: RecoveryEvent) { received.add(event) }
        }
        RxBus.getDefault().register(subscriber)
        val request = Intent("com.evernote.test.NOTE_VERSION")
        activity.startActivityForResult(request, 2)
        val data = Intent().putExtra("ENML_CONTENT", "<en-note>old</en-note>")
            .putExtra("RESOURCES_LIST", ArrayList<DraftResource>())

        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data)
        RxBus.getDefault().unregister(subscriber)

        assertEquals("<en-note>old</en-note>", received.single().content)
        assertTrue(activity.isFinishing)
    }
}
