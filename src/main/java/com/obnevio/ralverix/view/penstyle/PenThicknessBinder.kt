/*
 * Binds each PenThickness to an item in the dialog's thickness grid. The item is filled with the
 * online current color and shows one of six drawables, picked by its thickness and by whether it
 * is the online current thickness. A tap makes it the new online thickness, and the dialog rebinds
 * the grid after any color or thickness change.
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

class PenThicknessBinder : ItemViewBinder<PenThickness, PenThicknessBinder.ItemHolder>() {
    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View = itemView

        fun bindThickness(thickness: PenThickness) {
            val widthView = itemView.findViewById<ImageView>(R.id.iv_pen_width)
            widthView?.run {
                setBackgroundColor(UriConverters.toColorInt(PenStyleManager.currentColor(true)))
                val isSelected = thickness == PenStyleManager.currentThickness(true)
                val style = if (isSelected) {
                    // Both when expressions cover every enum value, so a new PenThickness needs
                    // its own selected and unselected drawables here or this will not compile.
                    when (thickness) {
                        PenThickness.THIN -> R.drawable.bg_pen_width_thin_selected
                        PenThickness.MEDIUM -> R.drawable.bg_pen_width_medium_selected
                        PenThickness.WIDE -> R.drawable.bg_pen_width_wide_selected
                    }
                } else {
                    when (thickness) {
                        PenThickness.THIN -> R.drawable.bg_pen_width_thin_unselected
                        PenThickness.MEDIUM -> R.drawable.bg_pen_width_medium_unselected
                        PenThickness.WIDE -> R.drawable.bg_pen_width_wide_unselected
                    }
                }
                setImageResource(style)
                // As with the color tap, updateThickness defaults to online, so this persists the
                // thickness even when it is already selected.
                setOnClickListener { PenStyleManager.updateThickness(thickness) }
            }
        }
    }

    override fun onBindViewHolder(item: ItemHolder, width: PenThickness) {
        item.bindThickness(width)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_pen_width,
                parent,
                false
            )
        )
    }
}
