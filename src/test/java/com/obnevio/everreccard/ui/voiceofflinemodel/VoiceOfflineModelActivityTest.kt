package com.obnevio.everreccard.ui.voiceofflinemodel

import android.view.View
import android.widget.TextView
import com.k2fsa.sherpa.onnx.OfflineModels
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class VoiceOfflineModelActivityTest {

    @Test
    fun theDefaultModelNotYetDownloadedOffersTheDownload() {
        val activity = Robolectric.buildActivity(VoiceOfflineModelActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        assertEquals(OfflineModels.DEFAULT_MODEL.displayName, activity.findViewById<TextView>(R.id.name_text).text.toString())
        val download = activity.findViewById<TextView>(R.id.download_button)
        assertEquals(View.VISIBLE, download.visibility)
        assertEquals(activity.getString(R.string.voice_offline_model_size, "-"), activity.findViewById<TextView>(R.id.size_text).text.toString())
    }
}
