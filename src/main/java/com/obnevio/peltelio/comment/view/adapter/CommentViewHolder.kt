/*
 * Holds the views of one comment row, found by id once at creation for CommentAdapter to fill on
 * each bind; moreView is the button whose visibility and click handler the adapter sets.
 */
package com.obnevio.peltelio.comment.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.R

class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val avatarView: AvatarImageView =
        itemView.findViewById(R.id.comment_head)
    val nameView: TextView =
        itemView.findViewById(R.id.comment_name)
    val timeView: TextView =
        itemView.findViewById(R.id.comment_time)
    val moreView: ImageView =
        itemView.findViewById(R.id.comment_more)
    val contentView: TextView =
        itemView.findViewById(R.id.comment_content)

}
