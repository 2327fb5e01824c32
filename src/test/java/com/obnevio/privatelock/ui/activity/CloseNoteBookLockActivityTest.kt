package com.obnevio.privatelock.ui.activity

import android.content.Intent
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CloseNoteBookLockActivityTest {

    @Test
    fun cancelStyleShowsTheCancelTips() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CloseNoteBookLockActivity::class.java)
            .putExtra("close_pl_style", 1)
        val activity = Robolectric.buildActivity(CloseNoteBookLockActivity::class.java, intent).setup().get()

        val tips = activity.findViewById<TextView>(R.id.tv_lock_top_tips)
        assertEquals(activity.getString(R.string.private_lock_cancel_lock_top_tips), tips.text.toString())
    }
}
