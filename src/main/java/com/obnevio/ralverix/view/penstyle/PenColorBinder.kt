/*
 * Binds each PenColor to a swatch in the dialog's color grid. The swatch is filled with that color
 * and marked selected when it equals the online current color. A tap stores it as the new online
 * color, and the dialog's observer answers by rebinding every swatch.
 */
package com.obnevio.ralverix.view.penstyle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.collect.UriConverters
import com.obnevio.R
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class PenColorBinder : ItemViewBinder<PenColor, PenColorBinder.ItemHolder>() {
    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View = itemView

        fun bindColor(color: PenColor) {
            val colorView = itemView.findViewById<ImageView>(R.id.iv_pen_color)
            colorView?.run {
                setBackgroundColor(UriConverters.toColorInt(color))
                val style = when (color) {
                    // Selection compares against the online view model, so changes to the offline
                    // model never move the highlight.
                    PenStyleManager.currentColor(true) -> R.drawable.bg_pen_color_selected
                    else -> R.drawable.bg_pen_color_unselected
                }
                setImageResource(style)
                // updateColor defaults to online, so the tap persists the color even when it is
                // already selected.
                setOnClickListener { PenStyleManager.updateColor(color) }
            }
        }
    }

    override fun onBindViewHolder(item: ItemHolder, color: PenColor) {
        item.bindColor(color)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_pen_color,
                parent,
                false
            )
        )
    }
}
