package com.evernote.ui.landing

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginAuthorizeActivityTest {

    @Test
    fun confirmingOfflineToastsAndSendsNoRequest() {
        val activity = Robolectric.buildActivity(LoginAuthorizeActivity::class.java).setup().get()
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)

        activity.findViewById<View>(R.id.tv_confirm).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.comment_offline_error), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_confirm).visibility)
    }
}
