/*
 * Shows the NoteReviewMeta items as a vertical list in a full-width dialog anchored to the bottom
 * of the screen. onCreate inflates the data-bound layout, sets the window size and wires the list.
 * Each adapter click goes to a CatalogItemClickHandler built with this dialog. Because binding is
 * set only in onCreate, getBinding returns null before the dialog is first shown.
 */
package com.obnevio.noteReview.ui

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.review.NoteReviewMeta
import com.evernote.android.permission.sharing.dpToPx
import com.obnevio.R
import com.obnevio.databinding.DialogNoteReviewCatalogBinding
import com.obnevio.noteReview.adapter.NoteReviewCatalogAdapter

class NoteReviewCatalogDialog(
    context: Context,
    val items: List<NoteReviewMeta>,
    val onItemClick: (NoteReviewMeta, Int) -> Unit
) : AlertDialog(context, R.style.public_notebook_dialog_style) {
    /**
     * Created at most once because of the null check in onCreate, so the same adapter instance is
     * reused.
     */
    private var adapter: NoteReviewCatalogAdapter? = null
    private var binding: DialogNoteReviewCatalogBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.dialog_note_review_catalog, null, false
        )
        binding?.let {
            // If inflation yields null, no content view is set.
            setContentView(it.root)
        }
        window?.apply {
            attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The height is fixed at 364 + 50 = 414 dp, converted to pixels.
            attributes?.height =
                dpToPx(364 + 50)
            attributes?.gravity = Gravity.BOTTOM
        }
        // A tap outside the dialog dismisses it, the same as the close button.
        setCanceledOnTouchOutside(true)
        if (adapter == null) {
            adapter = NoteReviewCatalogAdapter(context, items) { meta, position ->
                CatalogItemClickHandler(this)(meta, position)
            }
        }
        val layoutManager = LinearLayoutManager(context).apply {
            orientation = RecyclerView.VERTICAL
        }
        binding?.recyclerView?.layoutManager = layoutManager
        binding?.recyclerView?.adapter = adapter

        binding?.closeButton?.setOnClickListener {
            dismiss()
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * Gives outside code access to the binding, which is null until onCreate has run.
         */
        fun getBinding(dialog: NoteReviewCatalogDialog) = dialog.binding
    }
}
