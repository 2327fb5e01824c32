/*
 * Adapter that shows each ObjectEvent's text in a row and reports taps through one optional
 * listener. setItems replaces the whole list and redraws every row. The listener is read at click
 * time, so it can be swapped or cleared at any point.
 */
package com.obnevio.ai.talk.fragment

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.ai.chat.databinding.TalkaiItemShowNoteBinding
import com.obnevio.ai.talk.session.ObjectEvent

/**
 * 笔记列表适配器
 */
class NoteListAdapter(private val activity: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds its own copy, so later changes to the caller's list only show after the next setItems.
     */
    private val items = arrayListOf<ObjectEvent>()
    private var onItemClickListener: ((ObjectEvent) -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(newItems: List<ObjectEvent>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setOnItemClickListener(l: ((ObjectEvent) -> Unit)?) {
        this.onItemClickListener = l
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always holds because onCreateViewHolder only creates VH.
        holder as VH
        holder.binding.tvContent.text = items[position].text
        // Re-set on every bind so a recycled row reports the position it now shows.
        holder.binding.clickArea.setOnClickListener { onItemClick(position, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = TalkaiItemShowNoteBinding.inflate(activity.layoutInflater, parent, false)
        return VH(binding)
    }

    private fun onItemClick(position: Int, v: android.view.View) {
        // With no listener set, taps do nothing.
        onItemClickListener?.invoke(items[position])
    }

    class VH(val binding: TalkaiItemShowNoteBinding) : RecyclerView.ViewHolder(binding.root)
}
