/*
 * Lists TalkAiNoteInfo entries by title, one inflated row each, and passes a tapped note to the
 * callback set through setOnItemClickListener. setNotes replaces the entire list and redraws all
 * rows; if no listener is set, taps do nothing.
 */
package com.obnevio.ai.talk.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.ai.chat.databinding.TalkaiItemAddNoteBinding
import com.obnevio.ai.talk.model.TalkAiNoteInfo

class AddNoteAdapter(private val activity: FragmentActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val notes = mutableListOf<TalkAiNoteInfo>()
    private var itemClickListener: ((TalkAiNoteInfo) -> Unit)? = null

    fun setOnItemClickListener(listener: (TalkAiNoteInfo) -> Unit) {
        itemClickListener = listener
    }

    /**
     * Clears the list before copying data in, so passing an empty list leaves no rows.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setNotes(data: List<TalkAiNoteInfo>) {
        notes.clear()
        notes.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val binding = TalkaiItemAddNoteBinding
            .inflate(activity.layoutInflater, parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as VH
        h.binding.tvTitle.text = notes[position].title
        // The listener field is read when the row is tapped, not when it is bound, so a listener
        // set after binding still receives taps; the note is looked up by the position captured at
        // bind time.
        h.binding.root.setOnClickListener {
            itemClickListener?.invoke(notes[position])
        }
    }

    override fun getItemCount(): Int = notes.size

    class VH(val binding: TalkaiItemAddNoteBinding) :
        RecyclerView.ViewHolder(binding.root)
}
