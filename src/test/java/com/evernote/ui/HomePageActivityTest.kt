package com.evernote.ui

import com.evernote.signIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomePageActivityTest {

    @Test
    fun theHomepageClosesWhileTheDiscoveryHomepageIsOff() {
        signIn()
        // a user's homepage is opened through createUserIntent; no config turns "discovery_homepage_visible" on
        val intent = HomePageActivity.createUserIntent(RuntimeEnvironment.getApplication(), 7)
        val activity = Robolectric.buildActivity(HomePageActivity::class.java, intent).create().get()

        assertTrue(activity.isFinishing)
    }
}
