package com.obnevio.calrazo.ui.pro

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
class CalraZoProOfflineTranslateActivityTest {

    @Test
    fun withoutAMaterialTheNoFileDialogLeadsToTheAudioList() {
        val activity = Robolectric.buildActivity(CalraZoProOfflineTranslateActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(AudioListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
