package com.obnevio.task.task

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewTaskSetUpActivityTest {

    @Test
    fun theScreenIsPinLockedSoAFailedPasscodeClosesIt() {
        val activity = Robolectric.buildActivity(NewTaskSetUpActivity::class.java).create().get()
        assertFalse(activity.isFinishing)

        // the pin screen tells the lockable screens that the user failed the passcode
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(Intent("com.obnevio.action.USER_FAILED_PASSCODE"))

        assertTrue(activity.isFinishing)
    }
}
