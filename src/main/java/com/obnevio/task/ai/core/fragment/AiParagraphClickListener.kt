/*
 * Toggles a paragraph's selection when its row is clicked. The item is flipped first, so the icon
 * and the holder's onCheck callback both see the new state.
 */
package com.obnevio.task.ai.core.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.obnevio.R

internal class AiParagraphClickListener(
        val item: AiParagraphItem,
        val holder: AIResultItemHolder
) : View.OnClickListener {

    override fun onClick(view: View) {
        item.setSelected(!item.isSelected())
        holder.itemView.findViewById<AppCompatImageView>(R.id.iv_check_box).isSelected = item.isSelected()
        holder.onCheck?.invoke(item)
    }
}
