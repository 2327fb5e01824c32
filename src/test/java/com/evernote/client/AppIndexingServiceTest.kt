package com.evernote.client

import android.content.Intent
import com.evernote.AppPrefs
import com.evernote.signIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppIndexingServiceTest {

    @Test
    fun withoutGooglePlayServicesNoAccountIsIndexed() {
        val app = RuntimeEnvironment.getApplication()
        signIn()
        // the intent ClientStartup.start sends at the end of the application's deferred start
        val intent = Intent(app, AppIndexingService::class.java)
        val service = Robolectric.buildService(AppIndexingService::class.java, intent).create().get()

        // this build's Play services check answers unavailable: app indexing is open to no account, nothing is indexed
        service.onHandleIntent(intent)

        assertEquals(0L, AppPrefs.lastIndexingTime.value)
    }
}
