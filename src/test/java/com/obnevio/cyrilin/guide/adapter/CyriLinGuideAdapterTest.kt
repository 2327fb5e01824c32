package com.obnevio.cyrilin.guide.adapter

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.cyrilin.guide.model.CyriLinGuideItemModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CyriLinGuideAdapterTest {

    private fun pages(count: Int) =
        List(count) { CyriLinGuideItemModel("https://img.example/$it.png", "https://shop.example/$it") }

    @Test
    fun newGuidePagesAreReportedAsAdded() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = CyriLinGuideAdapter(activity, pages(3).toMutableList())
        // the pages the adapter reports, counted as the pager counts them
        var reportedPages = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { reportedPages -= itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { reportedPages += itemCount }
        })

        adapter.setItems(pages(5))

        assertEquals(5, reportedPages)
    }
}
