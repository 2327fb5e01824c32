package com.obnevio.cyrilin.guide.activity

import android.content.Intent
import com.obnevio.utils.WithoutAccountPrefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CyriLinConnectedGuideActivityTest {

    @Test
    fun openingTheGuideMarksItShownSoTheNextConnectGoesHome() {
        val app = RuntimeEnvironment.getApplication()
        WithoutAccountPrefs.putBoolean(app, "MARKER_GUIDE_DISPLAYED", false)
        assertFalse(WithoutAccountPrefs.getBoolean(app, "MARKER_GUIDE_DISPLAYED", false))

        // as CyriLinScanningFragment starts it after the first successful connection
        Robolectric.buildActivity(CyriLinConnectedGuideActivity::class.java,
            Intent(app, CyriLinConnectedGuideActivity::class.java)).create()

        assertTrue(WithoutAccountPrefs.getBoolean(app, "MARKER_GUIDE_DISPLAYED", false))
    }
}
