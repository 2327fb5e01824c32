/*
 * Binds the "no theme" entry of the theme grid to an EmptyMaterialView and reports taps through
 * the onItemClick callback given to the constructor. The companion method runs the same click
 * steps for callers that are not the bound view.
 */
package com.evernote.ui.long_image.theme

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.long_image.EmptyMaterialView
import me.drakeet.multitype.ItemViewBinder

class EmptyThemeItemBinder(
    private val onItemClick: (EmptyThemeItem) -> Unit
) : ItemViewBinder<EmptyThemeItem, EmptyThemeItemBinder.Holder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(EmptyMaterialView(parent.context))
    }

    override fun onBindViewHolder(holder: Holder, item: EmptyThemeItem) {
        // Only the first tap on an unselected item marks it selected and fires the callback. Later
        // taps do nothing until something else sets isSelected back to false.
        holder.materialView.setOnClickListener {
            if (!item.isSelected) {
                item.isSelected = true
                onItemClick(item)
            }
        }
        // The badge is turned on for every bound empty item, whatever the item holds.
        holder.materialView.setVipBadge(true)
        // Selection is read after the listener is set, so a recycled holder shows this item's
        // state rather than the previous item's.
        holder.materialView.isSelected = item.isSelected
    }

    class Holder(val materialView: EmptyMaterialView) : RecyclerView.ViewHolder(materialView)

    companion object {
        /** The item click, for ThemeClickListener(item, binder, 0): as the bound view's listener does. */
        @JvmStatic
        fun handleMaterialClick(item: EmptyThemeItem, binder: EmptyThemeItemBinder, view: android.view.View) {
            // Uses the same guard as the bound listener, so a tap from either path fires
            // onItemClick at most once per unselected item.
            if (!item.isSelected) {
                item.isSelected = true
                binder.onItemClick(item)
            }
        }
    }
}
