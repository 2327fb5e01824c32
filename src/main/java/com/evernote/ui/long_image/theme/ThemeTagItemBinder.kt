/*
 * Binds each theme group tag in a multitype list. The tag shows the group name, and a tap passes
 * the group to the callback. The selected group is drawn bold in a dark color, while the others
 * are drawn normal in gray.
 */
package com.evernote.ui.long_image.theme

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder
import app.vip.group.GroupSelection

class ThemeTagItemBinder(private val callback: (GroupSelection) -> Unit) : ItemViewBinder<GroupSelection, ThemeTagItemBinder.Holder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // Inflated without attaching, because the RecyclerView adds the row itself.
        val root = LayoutInflater.from(parent.context).inflate(R.layout.long_image_preview_theme_tag_item, parent, false)
        return Holder(root, root.findViewById(R.id.tag_name))
    }

    override fun onBindViewHolder(holder: Holder, groupData: GroupSelection) {
        // The listener and both style branches are applied on every bind, because a recycled
        // holder keeps the previous item's listener, typeface and color.
        holder.rootView.setOnClickListener { callback(groupData) }
        holder.tagNameView.text = groupData.groupInfo.name
        if (groupData.selected) {
            holder.tagNameView.setTypeface(null, Typeface.BOLD)
            holder.tagNameView.setTextColor(holder.tagNameView.resources.getColor(R.color.yxcommon_day_ff333333))
        } else {
            holder.tagNameView.setTypeface(null, Typeface.NORMAL)
            holder.tagNameView.setTextColor(holder.tagNameView.resources.getColor(R.color.gray_99))
        }
    }

    class Holder(val rootView: View, val tagNameView: TextView) : RecyclerView.ViewHolder(rootView)
}
