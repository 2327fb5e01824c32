package com.evernote.ui

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SSOBobActivityTest {

    @Test
    fun bobSignInAnswersNotSignedInAndCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SSOBobActivity::class.java)
            .putExtra("username", "someone@example.com")
            .putExtra("EXTRA_SERVICE_HOST", "www.example.com")
        val activity = Robolectric.buildActivity(SSOBobActivity::class.java, intent).setup().get()

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNull(shadowOf(activity).resultIntent)
        assertTrue(activity.isFinishing)
    }
}
