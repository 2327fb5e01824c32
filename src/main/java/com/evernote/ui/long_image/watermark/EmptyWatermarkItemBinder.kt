/*
 * Binds EmptyWatermark items to EmptyMaterialView cells in a multitype list, always with the VIP
 * badge flag set. A click on an unselected item passes it to the listener. A click on a selected
 * item does nothing. The companion method gives the same click rule for callers that dispatch
 * clicks outside the bound view.
 */
package com.evernote.ui.long_image.watermark

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.long_image.EmptyMaterialView
import me.drakeet.multitype.ItemViewBinder

class EmptyWatermarkItemBinder(private var listener: (EmptyWatermark) -> Unit) : ItemViewBinder<EmptyWatermark, EmptyWatermarkItemBinder.Holder>() {

    override fun onBindViewHolder(holder: EmptyWatermarkItemBinder.Holder, item: EmptyWatermark) {
        // The listener is set again on every bind, so it always refers to the item most recently
        // bound to this holder.
        holder.materialView.setOnClickListener {
            if (!item.selected) {
                listener.invoke(item)
            }
        }
        holder.materialView.setVipBadge(true)
        // The selected state is read from the item at bind time, so a change of selection shows
        // only after the item is bound again.
        holder.materialView.setSelected(item.selected)
    }

    class Holder(var materialView: EmptyMaterialView) : RecyclerView.ViewHolder(materialView)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(EmptyMaterialView(parent.context))
    }

    companion object {
        /** The item click, for ClickDispatcher(item, binder, 0): as the bound view's listener does. */
        @JvmStatic
        fun onItemClicked(item: EmptyWatermark, binder: EmptyWatermarkItemBinder?, view: android.view.View) {
            // A null binder makes this a no-op, through the safe calls.
            if (!item.selected) {
                binder?.listener?.invoke(item)
            }
        }
    }
}
