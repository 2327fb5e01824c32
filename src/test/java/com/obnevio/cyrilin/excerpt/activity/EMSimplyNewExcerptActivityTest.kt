package com.obnevio.cyrilin.excerpt.activity

import android.view.View
import com.obnevio.R
import com.obnevio.album.ui.AlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EMSimplyNewExcerptActivityTest {

    @Test
    fun theCoverOpensTheAlbumForASingleImage() {
        val activity = Robolectric.buildActivity(EMSimplyNewExcerptActivity::class.java).setup().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.layout_excerpt_cover).performClick()
        ShadowLooper.idleMainLooper()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AlbumActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("EXTRA_MAX_COUNT", 0))
    }
}
