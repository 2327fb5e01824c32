package com.obnevio.discoveryinxiang.college

import android.app.Activity
import com.evernote.ui.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EverHubCollegeActivityTest {

    @Test
    fun theCollegeOpensTheServicesCollegePageWithHeaderAndCookie() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()

        EverHubCollegeActivity.Launcher.start(host, "home")

        val started = shadowOf(host).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertTrue(started.dataString!!.endsWith("/events/xueyuan"))
        assertTrue(started.getBooleanExtra("EXTRA_ADD_HEADER", false))
        assertTrue(started.getBooleanExtra("EXTRA_ADD_COOKIE", false))
    }
}
