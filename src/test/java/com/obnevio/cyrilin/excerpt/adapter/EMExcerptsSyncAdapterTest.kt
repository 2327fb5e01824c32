package com.obnevio.cyrilin.excerpt.adapter

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel
import com.obnevio.cyrilin.note.model.CyriLinAppData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EMExcerptsSyncAdapterTest {

    private fun excerpts(count: Int) =
        MutableList(count) { EMExcerptItemModel("guid$it", CyriLinAppData("Book $it", null, null, null, null, "")) }

    @Test
    fun replacingTheExcerptsReportsTheNewRowsAsAdded() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = EMExcerptsSyncAdapter(activity, excerpts(2))
        // the rows the adapter reports, counted as the list view counts them
        var reportedRows = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { reportedRows -= itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { reportedRows += itemCount }
        })

        adapter.setExcerpts(excerpts(3))

        assertEquals(3, reportedRows)
    }
}
