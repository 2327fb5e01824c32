package com.obnevio.discoveryinxiang

import com.evernote.ui.EvernoteFragmentActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EverHubHomeActivityTest {

    @Test
    fun theHomeScreenHostsTheRedesignedEverHubHome() {
        val activity = Robolectric.buildActivity(EverHubHomeActivity::class.java).create().start().get()

        val main = activity.supportFragmentManager.findFragmentByTag(EvernoteFragmentActivity.EVERNOTE_MAIN_FRAGMENT)
        assertTrue(main is RedesignEverHubHomeFragment)
    }
}
