package com.obnevio.ralverix.activity

import android.content.Intent
import android.view.View
import com.obnevio.R
import com.obnevio.ralverix.bean.FavoriteInfo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RalveRixNotebookCoverActivityTest {

    @Test
    fun cancelClosesTheCoverPickerOfAFavorite() {
        val info = FavoriteInfo().apply { guid = "fav-1"; name = "Sketches"; cover = "cover-3" }
        val intent = Intent(RuntimeEnvironment.getApplication(), RalveRixNotebookCoverActivity::class.java)
            .putExtra("FAVORITE_INFO", info)
        val activity = Robolectric.buildActivity(RalveRixNotebookCoverActivity::class.java, intent).create().get()
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.tv_cancel).performClick()

        assertTrue(activity.isFinishing)
    }
}
