/*
 * Binds WatermarkItem entries to WatermarkItemView cells. Each bind applies the item's selected
 * state, typeface and colour, and sets the badge flag from hasUserLimit. A click on an unselected
 * item calls the listener. A click on a selected item does nothing. The companion method repeats
 * that click rule for external click dispatchers.
 */
package com.evernote.ui.long_image.watermark

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder

class WatermarkItemBinder(private val listener: (WatermarkItem, Boolean) -> Unit) : ItemViewBinder<WatermarkItem, WatermarkItemBinder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: WatermarkItem) {
        val watermarkView = holder.watermarkView
        watermarkView.setSelected(item.selected)
        watermarkView.setTypeFace(item.typeface)
        watermarkView.setTextColor(item.color)
        watermarkView.setVipBadge(item.hasUserLimit())
        // The click listener is replaced on each bind, so a recycled holder reports its current
        // item.
        watermarkView.setOnClickListener {
            if (!item.selected) {
                // Because of the guard, the Boolean passed is always false.
                listener.invoke(item, item.selected)
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(WatermarkItemView(parent.context))
    }

    class Holder(val watermarkView: WatermarkItemView) : RecyclerView.ViewHolder(watermarkView)

    companion object {
        /** The item click, for PairedClickListener(item, binder, 1): as the bound view's listener does. */
        @JvmStatic
        fun onItemClicked(item: WatermarkItem, binder: WatermarkItemBinder, view: android.view.View) {
            if (!item.selected) {
                // This follows the same rule as the bound listener, so the listener again receives
                // false as the second argument.
                binder.listener.invoke(item, item.selected)
            }
        }
    }
}
