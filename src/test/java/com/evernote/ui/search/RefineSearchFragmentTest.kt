package com.evernote.ui.search

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.evernote.signIn
import com.evernote.ui.SearchActivity
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RefineSearchFragmentTest {

    @Test
    fun theRefineScreenListsItsFiltersWithTheirNames() {
        signIn().info().apply { setUsername("ann", false); setAuthToken("S=s1:U=2a:token", false); applyPendingChanges() }
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("SEARCH_CONTEXT", -1)
        val controller = Robolectric.buildActivity(SearchActivity::class.java, intent).setup()

        // the results list's refine bar opens it this way
        controller.get().openSearch(Bundle(), false, "SearchResultsListFragment")
        shadowOf(Looper.getMainLooper()).idle()
        controller.visible()

        val rows = controller.get().findViewById<ListView>(R.id.adv_search_list)
        val names = (0 until rows.childCount).mapNotNull { rows.getChildAt(it).findViewById<TextView>(R.id.menu_title)?.text?.toString() }
        assertEquals(listOf("Notebooks", "Tags", "Dates", "Near here", "Attachments", "To do"), names)
    }
}
