package com.obnevio.everscan.ui.transcription

import android.content.Intent
import android.widget.TextView
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.everscan.device.EverScanDeviceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TranscriptionRealTimeActivityTest {

    @Test
    fun theRecordingFileNameFromTheMainScreenTitlesThePage() {
        signIn()
        // a bound EverSCAN pro is the active pen the page sends its start command to in onCreate
        EverScanDeviceManager.setProBound(true)
        val intent = Intent(RuntimeEnvironment.getApplication(), TranscriptionRealTimeActivity::class.java)
            .putExtra("REAL_TIME_FILE_NAME", "Meeting 0316")
        val controller = Robolectric.buildActivity(TranscriptionRealTimeActivity::class.java, intent).create().start()

        val fragment = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container)
        val title = fragment!!.requireView().findViewById<TextView>(R.id.tvTitle).text.toString()
        controller.stop().destroy() // ends the page's recording threads and timers

        assertEquals("Meeting 0316", title)
    }
}
