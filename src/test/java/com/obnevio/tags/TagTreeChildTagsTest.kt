package com.obnevio.tags

import android.content.ContentValues
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.evernote.signIn
import com.evernote.ui.tags.TagsListFragment
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TagTreeChildTagsTest {

    @Test
    fun aParentTagsChildCountOpensItsChildTags() {
        val account = signIn()
        account.getAccountInfo().apply { setUsername("ana", true); setAuthToken("token", true) }
        val db = account.databaseHelper.writableDatabase
        for ((guid, parent, name) in listOf(Triple("p", null, "Parent"), Triple("c", "p", "Child"))) {
            db.insert("tags_table", null, ContentValues().apply {
                put("guid", guid); put("parent_guid", parent); put("name", name); put("usn", 0); put("dirty", 0)
            })
        }
        // the default sort order (3) shows the tags as a tree
        val activity = Robolectric.buildActivity(TagsListActivity::class.java).setup().get()
        val list = (activity.getMainFragment() as TagsListFragment).view!!.findViewById<ListView>(R.id.list)
        repeat(500) { if (list.adapter == null) { Thread.sleep(10); ShadowLooper.idleMainLooper() } }
        // position 0 is the search bar
        fun rows() = (list.headerViewsCount until list.adapter.count).map { list.adapter.getView(it, null, list) }
        fun titles() = rows().map { it.findViewById<TextView>(R.id.title).text.toString() }
        assertEquals(listOf("Parent"), titles())

        val childCount = rows()[0].findViewById<View>(R.id.child_tag_layout)
        assertEquals("1", childCount.findViewById<TextView>(R.id.child_tags).text.toString())
        childCount.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("Child"), titles())
    }
}
