package com.evernote.ui

import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class InformationActivityTest {

    @Test
    fun theNoticeIsReadFromTheRawResourceAndShownAsText() {
        val activity = Robolectric.buildActivity(InformationActivity::class.java).create().start().get()
        val message = activity.findViewById<TextView>(R.id.mesg)

        // The notice is read on the io scheduler and set on the main thread.
        var waited = 0
        while (message.text.isEmpty() && waited < 5000) {
            Thread.sleep(20)
            waited += 20
            ShadowLooper.idleMainLooper()
        }

        val text = message.text.toString()
        assertTrue(text, text.contains("This app uses open source software"))
        assertTrue(text, !text.contains("<p>"))
    }
}
