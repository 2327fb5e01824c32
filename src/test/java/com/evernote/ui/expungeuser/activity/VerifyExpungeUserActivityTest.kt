package com.evernote.ui.expungeuser.activity

import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class VerifyExpungeUserActivityTest {

    @Test
    fun aFailedVerificationBroadcastShowsItsError() {
        Robolectric.buildActivity(VerifyExpungeUserActivity::class.java).create().start().get()
        ShadowLooper.idleMainLooper()

        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(
            Intent("com.obnevio.action.EXPUNGE_USER_AUTH").setPackage(app.packageName)
                .putExtra("expunge_user_auth_user_id_extra", -1)
                .putExtra("error", "Wrong password")
        )
        ShadowLooper.idleMainLooper()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Wrong password", dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }
}
