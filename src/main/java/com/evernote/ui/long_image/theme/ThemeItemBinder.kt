/*
 * Binds ThemeData entries to ThemeItemView cells in the theme grid. Each cell gets a click
 * listener that reports the item through onThemeSelected. It then gets a thumbnail and its overlay
 * state from the item.
 */
package com.evernote.ui.long_image.theme

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder
import org.jetbrains.anko.sdk27.coroutines.onClick

class ThemeItemBinder(
    val onThemeSelected: (ThemeData, Boolean) -> Unit
) : ItemViewBinder<ThemeData, ThemeItemBinder.Holder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val holder = Holder(ThemeItemView(parent.context))
        // The cell is made to wrap its content, not to take the layout parameters the parent would
        // give it.
        holder.themeView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return holder
    }

    override fun onBindViewHolder(holder: Holder, item: ThemeData) {
        holder.themeView.onClick {
            // The second argument is always false from this binder.
            onThemeSelected(item, false)
        }
        // The preview image's thumbnail wins. Otherwise the material entity's thumbnail is used,
        // and if that is null too, setThumbnail(String?) clears the image.
        if (item.previewImage?.thumbnail != null) {
            holder.themeView.setThumbnail(item.previewImage?.thumbnail)
        } else {
            holder.themeView.setThumbnail(item.materialVip.entity?.thumbnail)
        }
        // Overlays are set after the thumbnail, and setData resets them itself, so the order
        // between the two calls does not matter for the overlays.
        holder.themeView.setData(item)
    }

    class Holder(val themeView: ThemeItemView) : RecyclerView.ViewHolder(themeView)
}
