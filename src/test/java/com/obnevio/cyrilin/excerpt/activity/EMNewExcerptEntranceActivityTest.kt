package com.obnevio.cyrilin.excerpt.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.cyrilin.excerpt.fragment.EMNewExcerptEntranceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EMNewExcerptEntranceActivityTest {

    @Test
    fun simplyOpensTheEditorForASimpleNewExcerpt() {
        val activity = Robolectric.buildActivity(EMNewExcerptEntranceActivity::class.java).setup().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.simply_layout).performClick()
        ShadowLooper.idleMainLooper()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EMExcerptEditActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("extra_simple", false))
        assertEquals(1, started.getIntExtra("extra_mode", 0))
        assertEquals(activity.getString(R.string.txt_new_simply), started.getStringExtra("extra_title"))
    }

    @Test
    fun theLoadingDialogOfAScannedCodeClosesWhenItsSearchFails() {
        signIn().getAccountInfo().apply { setUsername("ana", true); setAuthToken("token", true) }
        val activity = Robolectric.buildActivity(EMNewExcerptEntranceActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<EMNewExcerptEntranceFragment>().single()

        fragment.onActivityResult(999, Activity.RESULT_OK, Intent().putExtra("extra_scan_result", "9780000000001"))
        ShadowLooper.idleMainLooper()

        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
