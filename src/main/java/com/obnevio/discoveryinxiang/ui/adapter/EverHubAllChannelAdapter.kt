/*
 * Lists channels for browsing and editing. addMode is fixed at construction, while editMode can be
 * switched at runtime and rebinds every row. insertChannel, moveChannel and removeChannel change
 * the channels list in place and each sends a matching notify call, so a list the caller assigned
 * sees those edits too. Row and button clicks reach the OnChannelActionListener with the holder's
 * current position and a flag derived from addMode.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.databinding.EverhubChannelItemLayoutBinding
import com.obnevio.discoveryinxiang.model.CategoryInfo
import java.util.Collections

class EverHubAllChannelAdapter(private val addMode: Boolean) : // 是否是增加频道的模式
  RecyclerView.Adapter<EverHubAllChannelAdapter.EverHubAllChannelViewHolder>() {

  private var editMode: Boolean = false

  fun setEditMode(value: Boolean) {
    editMode = value
    notifyDataSetChanged()
  }

  var channels: MutableList<CategoryInfo> = mutableListOf()
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  private var listener: OnChannelActionListener? = null

  fun setListener(listener: OnChannelActionListener) {
    this.listener = listener
  }

  override fun getItemCount(): Int {
    return this.channels.size
  }

  fun insertChannel(idx: Int, channel: CategoryInfo) {
    // Duplicates, judged by the list's equality check, are ignored and nothing is notified; idx
    // must lie in 0..size.
    if (!channels.contains(channel)) {
      channels.add(idx, channel)
      notifyItemInserted(idx)
    }
  }

  fun moveChannel(from: Int, to: Int) {
    // Adjacent swaps carry the item step by step. Moving from 1 to 3 swaps (1,2) then (2,3), so
    // the item lands at 3 and the two items it passes shift back by one. Moving from 3 to 1 swaps
    // (3,2) then (2,1).
    if (from < to) {
      for (i in from until to) {
        Collections.swap(channels, i, i + 1)
      }
    } else {
      for (i in from downTo to + 1) {
        Collections.swap(channels, i, i - 1)
      }
    }
    notifyItemMoved(from, to)
  }

  fun removeChannel(channel: CategoryInfo) {
    val idx = channels.indexOf(channel)
    if (idx in 0 until channels.size) {
      channels.removeAt(idx)
      notifyItemRemoved(idx)
      // A full refresh follows so that every row is rebound.
      // Without it, later rows would keep their earlier bindings.
      notifyDataSetChanged()
    }
  }

  override fun onBindViewHolder(holder: EverHubAllChannelViewHolder, position: Int) {
    val item = channels[position]
    holder.bind(editMode, item)
    // The position is read from the holder at click time, so it follows later list changes.
    holder.itemView.setOnClickListener { view ->
      if (editMode) {
        listener?.onItemClick(view, holder.adapterPosition, !addMode, item)
      } else {
        listener?.onActionClick(view, holder.adapterPosition, addMode, item)
      }
    }
    holder.binding.removeAdd.setOnClickListener { view ->
      listener?.onItemClick(view, holder.adapterPosition, !addMode, item)
    }
    // The red-dot show event is logged on every bind of a reminder row, including rebinds after
    // notifyDataSetChanged.
    if (item.showReminder) {
      val params = hashMapOf(
        "userid" to AccountUtils.accountManager().getAccount().userId().toString(),
        "type" to "2",
        "channelid" to item.id.toString()
      )
      Tracker.trackEvent("discover", "channel", "channel_red_show", null, params)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EverHubAllChannelViewHolder {
    val binding = DataBindingUtil.inflate<EverhubChannelItemLayoutBinding>(
      LayoutInflater.from(parent.context),
      R.layout.everhub_channel_item_layout,
      parent,
      false
    ).apply {
        // addMode never changes, so it is handed to the binding once per holder here rather than
        // on each bind.
        setVisible(addMode)
      }
    return EverHubAllChannelViewHolder(binding)
  }

  inner class EverHubAllChannelViewHolder(val binding: EverhubChannelItemLayoutBinding) :
    RecyclerView.ViewHolder(binding.root) {
    fun bind(editMode: Boolean, item: CategoryInfo) {
      binding.removeAdd.visibility = if (editMode) {
        View.VISIBLE
      } else {
        View.GONE
      }
      binding.ivDot.visibility = if (!editMode && item.showReminder) {
        View.VISIBLE
      } else {
        View.GONE
      }
      binding.titleText.text = item.name
      // Applies the binding at once, so the row shows its new mode and title in the current frame.
      binding.executePendingBindings()
    }
  }

  interface OnChannelActionListener {
    fun onItemClick(view: View, position: Int, move: Boolean, channel: CategoryInfo)
    fun onActionClick(view: View, position: Int, add: Boolean, channel: CategoryInfo)
  }
}
