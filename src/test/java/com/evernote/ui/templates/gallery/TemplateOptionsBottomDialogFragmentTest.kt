package com.evernote.ui.templates.gallery

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TemplateOptionsBottomDialogFragmentTest {

    @Test
    fun theOptionsThePageAsksForAreListedAndAPickClosesTheSheet() {
        signInWithService()
        val intent = TemplateGalleryActivity.createPeltelioIntent(RuntimeEnvironment.getApplication(), false, null, null, null)
        val (_, fragment) = openGallery(intent)

        fragment.bridge.ceJsBridge.handleJavascriptEvent(
            "showOptionsPopup",
            """{"correlationId":"c1","bodyText":"","options":[{"id":"use","label":"Use template","type":"NORMAL"}],""" +
                """"cancelText":"Cancel","originationArea":{"top":0,"left":0,"bottom":10,"right":10}}"""
        )
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = fragment.childFragmentManager.findFragmentByTag("template_options_bottom_dialog") as TemplateOptionsBottomDialogFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.option_item_scroll_view)
        val holder = list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(0))
        @Suppress("UNCHECKED_CAST")
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, 0)
        assertEquals("Use template", holder.itemView.findViewById<TextView>(R.id.option_item_text).text.toString())

        holder.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fragment.childFragmentManager.findFragmentByTag("template_options_bottom_dialog"))
    }
}
