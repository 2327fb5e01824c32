package com.evernote.clipper

import android.content.Intent
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ClipActivityTest {

    @Test
    fun aSharedPageWithoutASignedInAccountAsksToSignInAndCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ClipActivity::class.java)
            .setAction(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://www.example.com/article")
        val activity = Robolectric.buildActivity(ClipActivity::class.java, intent).create().get()
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.please_sign_in_to_evernote), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
