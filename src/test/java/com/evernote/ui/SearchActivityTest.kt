package com.evernote.ui

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.evernote.signIn
import com.evernote.ui.search.SearchResultsListFragment
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @Test
    fun submittedWordsOpenTheirResults() {
        // a user with a name and a token, or the screen hands over to the sign-in
        signIn().info().apply { setUsername("ann", false); setAuthToken("S=s1:U=2a:token", false); applyPendingChanges() }
        // the home header's search button opens it this way
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("SEARCH_CONTEXT", -1)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()

        val box = activity.findViewById<EditText>(R.id.search)
        box.setText("apple")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        shadowOf(Looper.getMainLooper()).idle()

        // the results list for typed words: filter 3, a search with a query (0 is one without)
        val results = activity.fragment as SearchResultsListFragment
        assertEquals(3, results.requireArguments().getInt("FILTER_BY"))
    }

    @Test
    fun aHardwareEnterInTheSearchBoxSearchesOnce() {
        signIn().info().apply { setUsername("ann", false); setAuthToken("S=s1:U=2a:token", false); applyPendingChanges() }
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("SEARCH_CONTEXT", -1)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()

        val box = activity.findViewById<EditText>(R.id.search)
        box.setText("milk")
        // a keyboard's Enter: key-down, then key-up
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        shadowOf(Looper.getMainLooper()).idle()

        // one results list on the back stack, so one Back returns to the search list
        assertTrue(activity.fragment is SearchResultsListFragment)
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    }
}
