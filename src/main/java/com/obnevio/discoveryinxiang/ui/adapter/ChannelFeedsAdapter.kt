/*
 * Pages channel feed items into a RecyclerView, using each item's noteType as the view type to
 * choose between a course-module row for type 4 and a public note row for every other type.
 * Binding logs a show_note event once per item object and wires clicks: note rows open the note
 * detail screen through NoteClickListener, which also logs click_note, and course rows get a
 * DispatchClickListener. The diff callback treats items with the same blogNoteId as one row and
 * rebinds that row when the two items are not equal.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import callback.NoteClickCallback
import com.evernote.client.tracker.Tracker
import com.evernote.payment.DispatchClickListener
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder
import com.obnevio.discoveryinxiang.ui.item.RecommendModuleCourseHolder
import app.sync.SyncUtils

class ChannelFeedsAdapter : PagingDataAdapter<NoteFeedsItem, RecyclerView.ViewHolder>(diffCallback) {

  override fun getItemViewType(position: Int): Int {
    // A null item, such as a placeholder not yet loaded, falls back to type 1, which creates a
    // note row.
    return getItem(position)?.noteType ?: 1
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val item = getItem(position)!!
    // hadTrack is stored on the item itself, so binding the same item object again does not log
    // show_note a second time.
    if (!item.hadTrack) {
      val params = hashMapOf<String, String>()
      SyncUtils.putUserId(params, "userid")
      params["noteid"] = item.noteGuid
      params["channelid"] = item.discoveryCategoryId.toString()
      Tracker.trackEvent("discover", "channel", "show_note", null, params)
      item.hadTrack = true
    }
    holder.apply {
      if (this is PublicNoteViewHolder) {
        setClickListener(NoteClickListener(item))
        bind(item, false)
      } else if (this is RecommendModuleCourseHolder) {
        itemView.findViewById<TextView>(R.id.title).text = item.title
        itemView.findViewById<ImageView>(R.id.logo).setImageResource(R.drawable.ic_everhub_cursor)
        itemView.setOnClickListener(DispatchClickListener(item, 7))
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      // recommended course module
      4 ->
        RecommendModuleCourseHolder(
          LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recommend_module_course, parent, false)
        )
      else -> {
        // setDiscoveryHidden is applied once when the holder is created, not on each bind.
        PublicNoteViewHolder(
          LayoutInflater.from(parent.context).inflate(
            R.layout.open_note_item,
            parent,
            false
          )
        ).apply { setDiscoveryHidden() }
      }
    }
  }

  companion object {

    private val diffCallback = object : DiffUtil.ItemCallback<NoteFeedsItem>() {
      override fun areItemsTheSame(oldItem: NoteFeedsItem, newItem: NoteFeedsItem): Boolean {
        return oldItem.blogNoteId == newItem.blogNoteId
      }

      override fun areContentsTheSame(oldItem: NoteFeedsItem, newItem: NoteFeedsItem): Boolean {
        return oldItem == newItem
      }
    }

    const val DEFAULT_VIEW_TYPE = 0

  }

  private class NoteClickListener(private val item: NoteFeedsItem) :
    NoteClickCallback {

    override fun onClick(itemView: View, noteId: String) {
      // Clipper items open through the clipper intent together with their source URL; all other
      // items open the plain detail intent.
      if (item.isWechatClipperType()) {
        itemView.context.startActivity(
          EverHubNoteDetailWebActivity.createClipperIntent(
            itemView.context,
            noteId,
            item.clipperSourceUrl,
            1
          )
        )
      } else {
        itemView.context.startActivity(
          EverHubNoteDetailWebActivity.createDetailIntent(itemView.context, noteId, 1)
        )
      }
      val params = hashMapOf<String, String>()
      // Unlike show_note, which adds the user id through SyncUtils, the click event reads it from
      // the current account.
      params["userid"] = AccountUtils.accountManager().getAccount().userId().toString()
      params["noteid"] = noteId
      params["channelid"] = item.discoveryCategoryId.toString()
      Tracker.trackEvent("discover", "channel", "click_note", null, params)
    }
  }
}
