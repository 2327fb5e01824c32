/*
 * Turns a list of RightsListItem into RecyclerView rows, one per item. Each row is inflated from
 * the item layout into a RightsViewHolder, and bindItem fills it with the item's icon, title and
 * description.
 */
package com.obnevio.mine.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import app.rights.RightsListItem

class RightsDetailAdapter(private val rightsItems: List<RightsListItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 返回item数量
     */
    override fun getItemCount() = rightsItems.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always succeeds because onCreateViewHolder only returns RightsViewHolder.
        val rightsItem = holder as RightsViewHolder
        rightsItem.bindItem(rightsItems[position])
    }

    /**
     * 创建viewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RightsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user_rights_details, parent, false))

    /**
     * Looks up its three views once, when it is created, and reuses them each time it is rebound.
     */
    class RightsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        // 左侧icon
        private val iconView: ImageView = view.findViewById(R.id.iv_rights_item_left_icon)

        // 标题
        private val titleView: TextView = view.findViewById(R.id.tv_rights_item_title)

        // 描述
        private val descView: TextView = view.findViewById(R.id.tv_rights_item_desc)

        // Sets all three views on every bind, so a recycled row never keeps another item's
        // content.
        fun bindItem(rightsListItem: RightsListItem) {
            iconView.setImageResource(rightsListItem.rightsIcon)
            titleView.setText(rightsListItem.rightsTitle)
            descView.setText(rightsListItem.rightsDesc)
        }
    }

}
