/*
 * Shows TaskCustomRepeatItem cells in a RecyclerView and keeps a multi-selection of them. After
 * each tap it rebinds every cell and passes the selected list to onSelectionChanged. setItems
 * replaces the data and empties the selection. selectPosition preselects items without a redraw or
 * a callback, so the change only shows on a later bind. Each bind sizes the cell from a 50dp unit,
 * reads the checked state from selectedItems and wires the click to toggleSelection.
 */
package com.obnevio.task.task.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.task.task.model.TaskCustomRepeatItem
import com.evernote.ui.helper.DisplayUtils

class FrequencyAdapter(context: Context,
                       private val onSelectionChanged: (List<TaskCustomRepeatItem>) -> Unit
) : RecyclerView.Adapter<ItemHolder>() {
    /**
     * Cell side in pixels, converted from 50dp once, on first bind.
     */
    private val itemSize by lazy {
        DisplayUtils.dpToPx(context, 50)
    }

    private var items = emptyList<TaskCustomRepeatItem>()

    /**
     * Kept in the order items were added; contains and remove match items by equals.
     */
    private val selectedItems = ArrayList<TaskCustomRepeatItem>()

    override fun getItemCount() = items.size

    fun setItems(value: List<TaskCustomRepeatItem>) {
        items = value
        selectedItems.clear()
        notifyDataSetChanged()
    }

    fun notifySelectionChanged() {
        // The callback receives the adapter's own list object, which later taps keep changing.
        onSelectionChanged(selectedItems)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_frequency_layout, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val layoutParams = holder.itemView.layoutParams
        // the item at position 31 takes the width of two cells
        if (position == 31) {
            layoutParams.width = itemSize * 2
        } else {
            layoutParams.width = itemSize
        }
        layoutParams.height = itemSize
        // Assigning layoutParams back makes the view lay out again at the new size.
        holder.itemView.layoutParams = layoutParams
        val item = items[position]
        val content = item.title
        val isSelected = selectedItems.contains(item)
        holder.itemView.findViewById<CheckedTextView>(R.id.text_frequency).text = content
        holder.itemView.findViewById<CheckedTextView>(R.id.text_frequency).isChecked = isSelected
        // isSelected is captured at bind time; this stays correct because each toggle calls
        // notifyDataSetChanged, which rebinds every visible cell with fresh state.
        holder.itemView.setOnClickListener { toggleSelection(isSelected, item, it) }
    }

    private fun toggleSelection(isSelected: Boolean, item: TaskCustomRepeatItem, view: View) {
        if (isSelected) {
            // The last selected item cannot be deselected: with one item selected, tapping it
            // leaves the list unchanged, but the callback still fires.
            if (selectedItems.size > 1) {
                selectedItems.remove(item)
            }
        } else {
            selectedItems.add(item)
        }
        notifyDataSetChanged()
        notifySelectionChanged()
    }

    /**
     * Positions at or past itemCount are ignored, and an already selected item is not added twice.
     */
    fun selectPosition(position: Int) {
        if (position < itemCount) {
            val item = items[position]
            if (selectedItems.contains(item)) {
                return
            }
            selectedItems.add(item)
        }
    }

}
