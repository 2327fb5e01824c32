package com.obnevio.noteReview.ui

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.review.NoteReviewMeta
import broadcast.ContentClass
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.noteReview.vm.NoteReviewViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NoteReviewCatalogDialogTest {

    @Test
    fun tappingACatalogRowClosesTheCatalogAndMovesTheMarkToThatNote() {
        signIn()
        // MineFragment opens the review with a plain intent; its recall fetch has no server here and lands an empty list
        val activity = Robolectric.buildActivity(NoteReviewActivity::class.java).create().start().get()
        val model = ViewModelProvider(activity).get(NoteReviewViewModel::class.java)
        repeat(300) { if (model.getPagerData().value == null) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }
        // the notes as fetchRecallList builds them from the server's answer: the latest one marked, then the "-1" end page
        val first = NoteReviewMeta("g1", "Trip plan", 1L, true, false, ContentClass.SUPER_NOTE, "")
        val second = NoteReviewMeta("g2", "Reading list", 2L, false, false, ContentClass.SUPER_NOTE, "")
        model.getPagerData().value = listOf(first, second, NoteReviewMeta("-1", null, 0L, false, false, ContentClass.SUPER_NOTE, ""))

        activity.findViewById<View>(R.id.nrb_action_list).performClick()
        val dialog = ShadowDialog.getLatestDialog() as NoteReviewCatalogDialog
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1200)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        assertFalse(dialog.isShowing)
        assertEquals(listOf(false, true), listOf(first.selected, second.selected))
        assertEquals(1, model.getSelectedIndex().value)
        activity.viewModelStore.clear()
    }
}
