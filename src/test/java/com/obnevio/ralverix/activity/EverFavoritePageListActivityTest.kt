package com.obnevio.ralverix.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.ralverix.bean.FavoriteInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EverFavoritePageListActivityTest {

    @Test
    fun theOpenedFavoriteIsShownByName() {
        signIn()
        // a click on a favorite in the notebook list opens its pages this way (MultiClickListener, kind 3)
        val info = FavoriteInfo().apply { guid = "fav-1"; name = "Sketches" }
        val intent = Intent(RuntimeEnvironment.getApplication(), EverFavoritePageListActivity::class.java)
            .putExtras(Bundle().apply { putSerializable("FAVORITE_INFO", info) })
        val activity = Robolectric.buildActivity(EverFavoritePageListActivity::class.java, intent).create().start().get()

        assertEquals("Sketches", activity.findViewById<TextView>(R.id.tv_favorite_name).text.toString())
    }
}
