package com.obnevio.library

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
}
