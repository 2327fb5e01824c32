package com.obnevio.home.view

import android.view.View
import android.widget.ImageView
import app.config2.ConfigManager
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeHeaderViewTest {

    @Test
    fun theLandscapePenEntryShowsItsIconWhenOnlyThePenIconIsConfigured() {
        signIn()
        // the pen's icon in the config; the config keeps its values across tests, so the key is removed at the end
        @Suppress("UNCHECKED_CAST")
        val config = ConfigManager::class.java.getDeclaredField("configMap").apply { isAccessible = true }
            .get(ConfigManager.getInstance()) as MutableMap<String, String>
        config["home_ever_pen_cover_icon"] = """{"3x":{"light":"https://img.example/pen.png"}}"""
        try {
            val header = HomeHeaderView(RuntimeEnvironment.getApplication())

            assertEquals(View.VISIBLE, header.findViewById<ImageView>(R.id.home_header_view_ralverix_iv).visibility)
            assertEquals(View.VISIBLE, header.findViewById<ImageView>(R.id.home_header_view_ralverix_land_iv).visibility)
        } finally {
            config.remove("home_ever_pen_cover_icon")
        }
    }
}
