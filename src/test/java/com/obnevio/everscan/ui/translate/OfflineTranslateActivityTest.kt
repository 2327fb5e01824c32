package com.obnevio.everscan.ui.translate

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.obnevio.everscan.audiolist.AudioListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OfflineTranslateActivityTest {

    @Test
    fun withoutAMaterialTheNoFileDialogLeadsToTheAudioList() {
        val activity = Robolectric.buildActivity(OfflineTranslateActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AudioListActivity::class.java.name, started.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
