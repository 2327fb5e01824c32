/*
 * Binds paragraph items into rows whose check icon mirrors the item's selection. Each holder gets
 * the optional callback passed in. Each bind attaches a new click listener, so a recycled row
 * toggles the item it now shows.
 */
package com.obnevio.task.ai.core.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder

class AiParagraphItemBinder(
        private val clickListener: ((AiSelectableItem) -> Unit)?
) : ItemViewBinder<AiParagraphItem, AIResultItemHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ) = AIResultItemHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_ai_result_layout, parent, false),
        clickListener
    )

    /**
     * The id is the text's hash, so paragraphs with equal text get the same id.
     */
    override fun getItemId(item: AiParagraphItem): Long {
        return item.text.hashCode().toLong()
    }

    override fun onBindViewHolder(holder: AIResultItemHolder, item: AiParagraphItem) {
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content).text = item.text
        holder.itemView.findViewById<AppCompatImageView>(R.id.iv_check_box).isSelected = item.isSelected()
        holder.itemView.setOnClickListener(AiParagraphClickListener(item, holder))
    }

}
