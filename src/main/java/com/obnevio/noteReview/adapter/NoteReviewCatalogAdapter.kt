/*
 * Shows review catalogue entries in a RecyclerView, one data-bound row per NoteReviewMeta. Clicks
 * are passed to ReviewCatalogClickListener along with the adapter, the item and its position.
 * Binding overwrites the item's title in place unless its guid is a space note. Because of that,
 * the change persists in dataList across rebinds.
 */
package com.obnevio.noteReview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.functional.BinaryFunction
import com.evernote.task.util.TaskNoteUtil
import com.obnevio.R
import com.obnevio.databinding.ItemDialogNrCatelogBinding
import kotlin.Unit
import note.review.catalog.ReviewCatalogClickListener
import app.review.NoteReviewMeta

class NoteReviewCatalogAdapter(val context: Context,
                               private val dataList: List<NoteReviewMeta>,
                               itemClickListener: BinaryFunction<in NoteReviewMeta, in Int, Unit>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val itemClickListener: BinaryFunction<NoteReviewMeta, Int, Unit>
    override fun getItemCount() = dataList.size

    init {
        // Unchecked cast that narrows the contravariant parameter to an exact type; generic
        // erasure lets it pass at runtime.
        this.itemClickListener = itemClickListener as BinaryFunction<NoteReviewMeta, Int, Unit>
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NRCViewHolder).bind(dataList[position], position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<ItemDialogNrCatelogBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_dialog_nr_catelog, parent, false
        )
        return NRCViewHolder(binding)
    }

    inner class NRCViewHolder(private val binding: ItemDialogNrCatelogBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(data: NoteReviewMeta, position: Int) {
            // Mutates the shared list element, so any other holder of the same NoteReviewMeta sees
            // the replaced title.
            data.title = if (TaskNoteUtil.isSpaceNote(data.guid)) {
                data.title
            } else {
                context.resources.getString(R.string.note_review_menu_delete_title)
            }
            binding.setItem(data)
            // Applies the binding immediately so a recycled row does not briefly show the previous
            // item.
            binding.executePendingBindings()
            itemView.setOnClickListener(ReviewCatalogClickListener(this@NoteReviewCatalogAdapter, data, position))
            // A null selected flag is treated as not selected.
            itemView.isSelected = data.selected?: false
        }
    }
}
