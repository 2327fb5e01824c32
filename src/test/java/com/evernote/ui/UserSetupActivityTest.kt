package com.evernote.ui

import android.app.Activity
import android.content.Intent
import com.evernote.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserSetupActivityTest {

    @Test
    fun aSetupThatAlreadySucceededMovesOnToTheProfileStep() {
        val account = signIn()
        account.info().setSetupResult(true)
        // the set-password dialog of the settings opens the screen with a bare intent
        val intent = Intent(RuntimeEnvironment.getApplication(), UserSetupActivity::class.java)
        val controller = Robolectric.buildActivity(UserSetupActivity::class.java, intent).create()
        val activity = controller.get()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, next.component!!.className)
        assertEquals("account", next.getStringExtra("EXTRA_GA_TRACKER_CATEGORY"))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
