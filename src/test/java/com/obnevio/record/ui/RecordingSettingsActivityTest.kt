package com.obnevio.record.ui

import android.content.Context
import android.widget.Spinner
import android.widget.Switch
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RecordingSettingsActivityTest {

    @Test
    fun backSavesTheSwitchAndTheShownLanguage() {
        val activity = Robolectric.buildActivity(RecordingSettingsActivity::class.java).setup().get()
        val switch = activity.findViewById<Switch>(R.id.switch_realtime_transcription)
        val language = activity.findViewById<Spinner>(R.id.spinner_language)

        switch.isChecked = false
        activity.onBackPressed()
        ShadowLooper.idleMainLooper()

        val prefs = activity.getSharedPreferences("recording_settings", Context.MODE_PRIVATE)
        assertFalse(prefs.getBoolean("realtime_transcription", true))
        assertEquals(language.selectedItem.toString(), prefs.getString("language", null))
    }
}
