package com.obnevio.everscan.audiolist

import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AudioListActivityTest {

    @Test
    fun withoutMaterialTheSourceOneListIsShownUnderTheAudioTitle() {
        // the list's model reads the signed-in account's database on an IO thread
        val account = signIn()
        val activity = Robolectric.buildActivity(AudioListActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.content)
        assertTrue(fragment is AudioListFragment)
        assertEquals(1, fragment!!.requireArguments().getInt("source"))
        assertEquals(activity.getString(R.string.contains_audio), activity.supportActionBar!!.title.toString())
    }
}
