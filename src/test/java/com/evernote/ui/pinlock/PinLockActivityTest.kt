package com.evernote.ui.pinlock

import android.content.Intent
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PinLockActivityTest {

    @Test
    fun settingUpAPinTakesItTwiceThenStoresItAndCloses() {
        val app = RuntimeEnvironment.getApplication()
        // the security settings' "set PIN" entry opens the screen this way
        val intent = Intent(app, PinLockActivity::class.java).putExtra("MODE", 2)
        val activity = Robolectric.buildActivity(PinLockActivity::class.java, intent).create().get()
        val boxes = listOf(R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4).map { activity.findViewById<TextView>(it) }

        // the number pad writes each digit into its box; the fourth one submits the entry
        "1234".forEachIndexed { i, digit -> boxes[i].text = digit.toString() }
        assertFalse(activity.isFinishing)
        assertFalse(PinLockHelper.isPinSet(app))
        "1234".forEachIndexed { i, digit -> boxes[i].text = digit.toString() }

        assertTrue(PinLockHelper.verifyPin(app, "1234"))
        assertTrue(PinLockHelper.isEnabled("test", false))
        assertTrue(activity.isFinishing)
    }
}
