/*
 * Shows each mentioned member as an "@name" chip with a delete control. The list and the delete
 * handler are public vars that the owner replaces, and after swapping mentionList it must call a
 * notify method. Tapping delete only passes the member to deleteBlock; the callback's owner
 * removes it.
 */
package com.obnevio.peltelio.comment.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember

class MentionAdapter(
    var mentionList: List<AttentionNoteMember> = emptyList(),
    var deleteBlock: (AttentionNoteMember) -> Unit = {},
) : RecyclerView.Adapter<MentionViewHolder>() {

    override fun getItemCount(): Int = mentionList.size

    override fun onBindViewHolder(holder: MentionViewHolder, position: Int) {
        val member: AttentionNoteMember = mentionList[position]
        holder.nameView.text = buildString {
            append('@')
            append(member.name)
        }
        // The listener captures this bind's member, so a recycled holder reports its latest item.
        holder.deleteView.setOnClickListener { deleteBlock.invoke(member) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MentionViewHolder {
        return MentionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_comment_at_mention, parent, false)
        )
    }
}
