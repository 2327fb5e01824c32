package com.obnevio.ralverix.activity

import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RalveRixCoverListActivityTest {

    @Test
    fun toolbarShowsTheCoverListTitleAndItsBackIconFinishes() {
        val activity = Robolectric.buildActivity(RalveRixCoverListActivity::class.java).create().start().get()

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(activity.getString(R.string.ralverix_cover_list_title), toolbar.title.toString())

        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(activity.isFinishing)
    }
}
