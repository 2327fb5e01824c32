package com.obnevio.cyrilin.excerpt.adapter

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.cyrilin.excerpt.activity.EMExcerptEditActivity
import com.obnevio.cyrilin.excerpt.model.BookItemModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EMBookListAdapterV2Test {

    private val book = BookItemModel("Book", "Author", "", "", "Publisher", "9780000000001", "2020")

    @Test
    fun theCreateRowFollowsTheBooksAndOpensANewExcerpt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = EMBookListAdapterV2(activity, mutableListOf(book))
        activity.setContentView(list)
        list.scrollToPosition(1)
        ShadowLooper.idleMainLooper()

        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.layout_book_create).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EMExcerptEditActivity::class.java.name, started.component!!.className)
        assertEquals(false, started.getBooleanExtra("extra_simple", true))
    }

    @Test
    fun aNewSearchResultIsReportedAsAddedBooks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = EMBookListAdapterV2(activity, mutableListOf(book))
        // the rows the adapter reports, counted as the list view counts them
        var reportedRows = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { reportedRows -= itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { reportedRows += itemCount }
        })

        adapter.updateBookList(listOf(book, book.copy(isbn = "9780000000002")))

        assertEquals(3, reportedRows)
    }
}
