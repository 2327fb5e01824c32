package com.obnevio.space

import android.content.Intent
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VelviTraActivityTest {

    @Test
    fun itShowsTheSpaceListWithTheLaunchExtras() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VelviTraActivity::class.java)
            .putExtra("space_source", "home_tab")
        val activity = Robolectric.buildActivity(VelviTraActivity::class.java, intent).create().start().get()

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_frame)
        assertTrue(fragment is CooperationSpaceListFragment)
        assertEquals("home_tab", fragment!!.arguments!!.getString("space_source"))
    }
}
