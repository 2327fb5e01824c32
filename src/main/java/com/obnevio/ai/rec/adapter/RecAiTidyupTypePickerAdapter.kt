/*
 * Shows every tidy-up type as a tappable row with an icon and a selected or unselected mark, using
 * a second list as the shared selection. A tap toggles the type in that list and redraws all rows.
 * The list is changed in place, so the caller that passed it sees the change.
 */
package com.obnevio.ai.rec.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obnevio.R
import com.obnevio.ai.rec.data.RecAiTidyupType

class RecAiTidyupTypePickerAdapter(
    private val types: ArrayList<RecAiTidyupType>,
    private val selectTypes: ArrayList<RecAiTidyupType>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val title: TextView = rootView.findViewById(R.id.tv_title)
        val selectStatus: ImageView = rootView.findViewById(R.id.iv_select_status)
    }

    companion object {
        /** The click on the row of [type] in [adapter] (ui.clicklisteners.ActionClickListener). */
        @JvmStatic
        fun onTypeClick(adapter: RecAiTidyupTypePickerAdapter, type: RecAiTidyupType, v: View) {
            adapter.onTypeClick(type, v)
        }
    }

    override fun getItemCount(): Int {
        return types.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_rec_ai_tidyup_picker, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        with(holder) {
            val type = types[position]
            title.setText(type.nameRes)
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, type.iconRes, 0, 0)
            selectStatus.setImageResource(
                if (type.isSelected()) R.drawable.ic_rec_ai_type_selected else R.drawable.ic_rec_ai_type_unselected)
            // Row taps go through the same handler as the companion entry point.
            rootView.setOnClickListener { v -> onTypeClick(type, v) }
        }
    }

    /**
     * Membership uses ==, so the types' equals decides what counts as selected.
     */
    private fun RecAiTidyupType.isSelected(): Boolean {
        return selectTypes.any {
            this == it
        }
    }

    // The last remaining selected type cannot be deselected
    private fun onTypeClick(type: RecAiTidyupType, v: View) {
        // With one type selected, tapping that type is ignored so the selection never empties. For
        // example, [A] stays [A] when A is tapped, but tapping B gives [A, B]. With none selected,
        // any tap adds.
        if (selectTypes.size != 1 || !type.isSelected()) {
            if (type.isSelected()) {
                selectTypes.remove(type)
            } else {
                selectTypes.add(type)
            }
            // A full refresh is used because the position of the changed row is not passed in.
            notifyDataSetChanged()
        }
    }
}
