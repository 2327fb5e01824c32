package com.evernote.ui.helper

import android.content.Intent
import android.net.Uri
import com.evernote.signIn
import com.evernote.ui.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class URIBrokerActivityTest {

    /** The screen the broker starts for [link]. */
    private fun open(link: String): String? {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(), URIBrokerActivity::class.java)
        val activity = Robolectric.buildActivity(URIBrokerActivity::class.java, intent).create().get()
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    @Test
    fun anEmailVerificationLinkOpensInTheWebScreenOnlyWhenItIsOnTheService() {
        signIn().info().setServiceUrl("https://www.primary.example", true)

        assertEquals(WebActivity::class.java.name, open("https://www.primary.example/EmailVerification.action?code=1"))
        assertNotEquals(WebActivity::class.java.name, open("https://www.example.com/EmailVerification.action?code=1"))
    }
}
