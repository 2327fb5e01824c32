package com.obnevio.discoveryinxiang.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.discoveryinxiang.model.CategoryInfo

/**
 * The channel tab strip of the discovery home page. Position 0 is the fixed recommend tab (a
 * header with no channel); the user's channels follow it, so channel i stands at position i + 1.
 * One tab is selected at a time; a channel with a reminder shows a red dot.
 */
class ChannelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Told the tapped tab's position and its channel (null for the recommend tab). */
    fun interface OnChannelClickListener {
        fun onChannelClick(position: Int, info: CategoryInfo?)
    }

    interface ChannelListener

    @JvmField
    var channels: MutableList<CategoryInfo> = mutableListOf()

    @JvmField
    var channelClickListener: OnChannelClickListener? = null

    private var selectedPosition = 0

    fun setOnItemClickListener(listener: OnChannelClickListener) {
        channelClickListener = listener
    }

    fun setSelectedPosition(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    fun setData(data: List<CategoryInfo>?) {
        setChannels(data)
    }

    /** Takes the channels, then runs [onSet] once the tabs show them. */
    fun _setData(data: List<CategoryInfo>?, onSet: () -> Unit) {
        setChannels(data)
        onSet()
    }

    fun setChannels(data: List<CategoryInfo>?) {
        channels = data?.toMutableList() ?: mutableListOf()
        notifyDataSetChanged()
    }

    fun getData(): List<CategoryInfo> = channels

    override fun getItemCount(): Int = channels.size + 1

    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.everhub_channel_tab_item, parent, false)
        return TabHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tab = holder as TabHolder
        val info = if (position == 0) null else channels[position - 1]
        tab.name.text = info?.name ?: tab.itemView.context.getString(R.string.everhub_channel_recommend)
        tab.itemView.isSelected = position == selectedPosition
        tab.name.isSelected = position == selectedPosition
        tab.dot.visibility = if (info != null && info.showReminder) View.VISIBLE else View.GONE
        tab.itemView.setOnClickListener {
            channelClickListener?.onChannelClick(holder.adapterPosition, info)
        }
    }

    private class TabHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_channel_name)
        val dot: View = itemView.findViewById(R.id.channel_red_dot)
    }
}
