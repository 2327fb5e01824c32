/*
 * Binds group heading items into the same row layout that paragraphs use, but with no check
 * callback and no click listener. The check box slot shows a fixed group indicator icon instead of
 * a selection state.
 */
package com.obnevio.task.ai.core.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder

class AiGroupItemBinder : ItemViewBinder<AiGroupItem, AIGroupItemHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ) = AIGroupItemHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_ai_result_layout, parent, false),
        null
    )


    /**
     * Ids come from the text's hash, so two items with equal text share one id.
     */
    override fun getItemId(item: AiGroupItem): Long {
        return item.text.hashCode().toLong()
    }

    override fun onBindViewHolder(holder: AIGroupItemHolder, item: AiGroupItem) {
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content).text = item.text
        holder.itemView.findViewById<AppCompatImageView>(R.id.iv_check_box).setImageDrawable(
            ContextCompat.getDrawable(holder.itemView.context, R.drawable.icon_ai_group_indicator))

    }
}
