package com.obnevio.jalnolix.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GraphAuthFragmentTest {

    @Test
    fun agreeingSendsTheAuthorizationAndShowsItsResult() {
        signIn()
        // JalnoLixActivity.start opens the graph so; a user who has not authorized it gets the auth screen
        val intent = Intent(RuntimeEnvironment.getApplication(), JalnoLixActivity::class.java)
            .putExtra("from", "from_graph").putExtra("from_graph_type", 1)
        val activity = Robolectric.buildActivity(JalnoLixActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.auth_agree).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // the test account has no service URL, so the authorization request fails and the screen says so
        assertEquals(activity.getString(R.string.graph_auth_fail), ShadowToast.getTextOfLatestToast())
    }
}
