package com.obnevio.cyrilin.excerpt.adapter

import android.app.Activity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel
import com.obnevio.cyrilin.note.model.CyriLinAppData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EMExcerptListAdapterTest {

    private fun excerpts(count: Int) =
        MutableList(count) { EMExcerptItemModel("guid$it", CyriLinAppData("Book $it", null, null, null, null, "")) }

    @Test
    fun replacingTheExcerptsKeepsTheNewExcerptEntryAndReportsTheNewRowsAsAdded() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = EMExcerptListAdapter(activity, excerpts(2))
        val list = RecyclerView(activity)
        list.layoutManager = GridLayoutManager(activity, 3)
        list.adapter = adapter
        activity.setContentView(list)
        ShadowLooper.idleMainLooper()
        val entry = list.findViewHolderForAdapterPosition(0)!!.itemView
        // the rows the adapter reports, counted as the list view counts them
        var reportedRows = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { reportedRows -= itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { reportedRows += itemCount }
        })

        adapter.updateExcerptList(excerpts(4))
        ShadowLooper.idleMainLooper()

        assertEquals(5, reportedRows)
        assertSame(entry, list.findViewHolderForAdapterPosition(0)!!.itemView)
    }
}
