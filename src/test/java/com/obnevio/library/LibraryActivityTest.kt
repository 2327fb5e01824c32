package com.obnevio.library

import android.app.Activity
import android.content.Intent
import com.evernote.signIn
import com.obnevio.library.types.LibraryTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibraryActivityTest {

    @Test
    fun theHomeHeaderOpensTheLibraryOnAllItsMaterial() {
        signIn()
        // the home header's library icon calls LibraryActivity.start(context), which sends this intent
        val intent = Intent(RuntimeEnvironment.getApplication(), LibraryActivity::class.java)
            .putExtra("SEARCH_KEYWORD", null as String?)
        val activity = Robolectric.buildActivity(LibraryActivity::class.java, intent).create().get()

        val args = activity.getMainFragment()!!.arguments!!
        assertEquals(LibraryTab.TAB_ALL, args.getSerializable("TAB_TYPE"))
        assertNull(args.getString("SEARCH_KEYWORD"))
    }

    @Test
    fun startingTheLibraryWithAKeywordHandsItToTheList() {
        signIn()
        // callers start it from the screen they are on
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        LibraryActivity.start(caller, "lecture")
        val activity = Robolectric.buildActivity(LibraryActivity::class.java, shadowOf(caller).nextStartedActivity).create().get()

        assertEquals("lecture", activity.getMainFragment()!!.arguments!!.getString("SEARCH_KEYWORD"))
    }
}
