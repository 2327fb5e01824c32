package com.evernote.audio

import android.content.Intent
import android.net.Uri
import android.app.Notification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioPlayerServiceTest {

    @Test
    fun aPlayingTrackIsShownInTheForegroundUntilItsStopActionIsTapped() {
        val app = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("file:///sdcard/interview.m4a")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(65000, 0))
        val controller = Robolectric.buildService(AudioPlayerService::class.java).create()
        val service = controller.get()

        // as AudioPlayerController plays a recording through the bound service
        service.play(uri, "Interview", true)
        for (i in 0 until 200) { ShadowLooper.idleMainLooper(); if (shadowOf(service).lastForegroundNotification != null) break; Thread.sleep(25) }

        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Interview", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // the notification's stop action
        controller.withIntent(Intent(app, AudioPlayerService::class.java).setAction("com.evernote.audio.STOP")).startCommand(0, 1)
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
