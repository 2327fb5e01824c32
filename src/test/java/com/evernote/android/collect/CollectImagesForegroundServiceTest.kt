package com.evernote.android.collect

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

@RunWith(RobolectricTestRunner::class)
class CollectImagesForegroundServiceTest {

    @Test
    fun aRunAfterOneThatNeverFinishedGoesToTheForegroundAndClearsTheStoredJob() {
        val app = RuntimeEnvironment.getApplication()
        val storage = CollectManager.create(app).storage
        storage.lastAttemptedJobId = 5 // the previous run died before clearing its job
        val runs = storage.jobRunCount

        // the intent CollectImagesJob schedules
        val intent = Intent(app, CollectImagesForegroundService::class.java).putExtra("EXTRA_ID", 9)
            .putExtra("EXTRA_TYPE", CollectType.FULL_PIPELINE).putExtra("EXTRA_MAX_DOCS", Int.MAX_VALUE)
            .putParcelableArrayListExtra("EXTRA_URIS", arrayListOf(Uri.parse("content://media/external/images/media/1")))
            .putExtra("EXTRA_RECENT_SCAN", false)
        val service = Robolectric.buildService(CollectImagesForegroundService::class.java, intent).create().get()
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onHandleIntent", from(Intent::class.java, intent))

        assertEquals(9, shadowOf(service).lastForegroundNotificationId)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertEquals(-1, storage.lastAttemptedJobId)
        assertEquals(runs + 1, storage.jobRunCount)
    }
}
