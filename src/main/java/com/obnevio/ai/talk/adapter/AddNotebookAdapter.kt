/*
 * Displays TalkAiNotebookInfo entries as rows of notebook name and note count, with no click
 * handling. The adapter keeps its own copy of the list, which setNotebooks replaces wholesale
 * before redrawing every row.
 */
package com.obnevio.ai.talk.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.ai.chat.databinding.TalkaiItemAddNotebookBinding
import com.obnevio.ai.talk.model.TalkAiNotebookInfo

class AddNotebookAdapter(private val activity: FragmentActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val notebooks = mutableListOf<TalkAiNotebookInfo>()

    @SuppressLint("NotifyDataSetChanged")
    fun setNotebooks(data: List<TalkAiNotebookInfo>) {
        notebooks.clear()
        notebooks.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val binding = TalkaiItemAddNotebookBinding
            .inflate(activity.layoutInflater, parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as VH
        h.binding.tvName.text = notebooks[position].name
        // A noteCount of zero or less shows an empty count instead of a number; for example 3
        // shows "3" and 0 shows nothing.
        h.binding.tvCount.text = notebooks[position].run {
            if (noteCount > 0) {
                noteCount.toString()
            } else {
                ""
            }
        }
    }

    /**
     * The row count follows the adapter's copy, not the list passed to setNotebooks.
     */
    override fun getItemCount(): Int = notebooks.size

    class VH(val binding: TalkaiItemAddNotebookBinding) :
        RecyclerView.ViewHolder(binding.root)
}
