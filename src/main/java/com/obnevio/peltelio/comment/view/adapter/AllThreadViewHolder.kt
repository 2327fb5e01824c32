/*
 * Holds the views of one all-threads row, looked up by id once when the holder is created so
 * AllThreadAdapter can bind each thread without further lookups. resolveView and reopenView act as
 * buttons whose visibility the adapter sets per thread.
 */
package com.obnevio.peltelio.comment.view.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.R

class AllThreadViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val avatarView: AvatarImageView =
        itemView.findViewById(R.id.all_comment_head)
    val nameView: TextView =
        itemView.findViewById(R.id.all_comment_name)
    val timeView: TextView =
        itemView.findViewById(R.id.all_comment_time)
    val contentView: TextView =
        itemView.findViewById(R.id.all_comment_content)
    val resolveView: TextView =
        itemView.findViewById(R.id.tv_comment_status_need_resolve)
    val reopenView: TextView =
        itemView.findViewById(R.id.tv_comment_status_need_reopen)
    val replyCountView: TextView =
        itemView.findViewById(R.id.tv_comment_reply_count)

}
