/*
 * Shows paged note feed items as swipeable rows built from the open_note_item layout. Each bind
 * sends a show_note event once per item, opens the note when the row is clicked, and wires the
 * unpublish button to the confirm-dialog flow. replyEnabled and pageIndex are set together through
 * updateReplySettings. replyEnabled is passed to every bind, and pageIndex is read by
 * UnpublishCallback when it posts RefreshList. Rows are diffed by blogNoteId for identity and by
 * full equality for content.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import analytics.AnalyticsDimension
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtils
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder
import callback.NoteClickCallback

class HomePageNoteListAdapter : PagingDataAdapter<NoteFeedsItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Read only at bind time, so a change reaches rows already on screen only after they rebind,
     * for example after onPermissionChanged.
     */
    private var replyEnabled = true
    /**
     * Set only through updateReplySettings; UnpublishCallback copies it into the RefreshList event
     * after a successful unpublish.
     */
    var pageIndex = 0
        private set

    /**
     * Forces every visible row to rebind so it picks up the current replyEnabled.
     */
    fun onPermissionChanged(permission: SetReplyPermissionRequest.Permission) {
        notifyDataSetChanged()
    }

    /**
     * Only stores the values and redraws nothing, so callers that need visible rows updated must
     * also trigger a rebind.
     */
    fun updateReplySettings(
        replyEnabled: Boolean,
        permission: SetReplyPermissionRequest.Permission,
        pageIndex: Int
    ) {
        this.replyEnabled = replyEnabled
        this.pageIndex = pageIndex
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // setUserHidden runs once per holder at creation, so recycled holders keep that state
        // across binds.
        return PublicNoteViewHolder(CommonUtils.inflateView(parent, R.layout.open_note_item, parent, false)).apply {
            setUserHidden()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates PublicNoteViewHolder.
        onBindViewHolder(holder as PublicNoteViewHolder, position)
    }

    fun onBindViewHolder(holder: PublicNoteViewHolder, position: Int) {
        // The row must hold a loaded item, because getItem returns null for placeholders. Calling
        // getItem also tells the paging library which position is being accessed, which can
        // trigger loading of further pages.
        val item = getItem(position)!!
        // hadTrack lives on the item, not the holder, so scrolling back to a row does not log it
        // again unless a new item object replaces it.
        if (!item.hadTrack) {
            item.hadTrack = true
            if (item.isWechatClipperType()) {
                Tracker.trackEvent("discover", "homepage", "show_note",
                    hashMapOf<AnalyticsDimension, String>(AnalyticsDimension.NOTE_ID to item.noteGuid),
                    hashMapOf(
                        "ver" to "2022",
                        "articletype" to "clipper",
                        "articlefrom" to "weixin",
                    ))
            } else {
                Tracker.trackEvent("discover", "homepage", "show_note",
                    hashMapOf<AnalyticsDimension, String>(AnalyticsDimension.NOTE_ID to item.noteGuid),
                    hashMapOf("ver" to "2022"))
            }
        }
        // New listeners are attached on every bind so a recycled holder never acts on the item it
        // showed before.
        holder.setClickListener(NoteClickListener(item))
        holder.bind(item,replyEnabled)
        val editView: View = holder.unpublishBtn
        val swipeView=holder.swipeView;
        // The adapter is passed down the dialog chain so the unpublish result can read its
        // pageIndex.
        editView.setOnClickListener(UnpublishClickListener(item,editView,swipeView,this))
    }

    class NoteClickListener(private val item: NoteFeedsItem) : NoteClickCallback {
        override fun onClick(view: View, noteGuid: String) {

            Tracker.trackEvent("discover", "homepage", "click_note",
                null,
                hashMapOf(
                    "ver" to "2022",
                ))

            // Clipper items open through the clipper intent with their source URL, and all other
            // items open through the plain detail intent.
            if (item.isWechatClipperType()) {
                view.context.startActivity(
                    EverHubNoteDetailWebActivity.createClipperIntent(view.context, noteGuid, item.clipperSourceUrl,1)
                )
            } else {
                view.context.startActivity(
                    EverHubNoteDetailWebActivity.createDetailIntent(view.context, noteGuid,1)
                )
            }
        }
    }

    companion object {
        const val PLACEHOLDER_ID = 0

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<NoteFeedsItem>() {
            // Matching by blogNoteId lets an edited note update its row in place instead of being
            // removed and inserted.
            override fun areItemsTheSame(oldItem: NoteFeedsItem, newItem: NoteFeedsItem): Boolean =
                oldItem.blogNoteId == newItem.blogNoteId

            /**
             * Note that in Kotlin, == checking on data classes compares all contents, but in Java,
             * typically you'll implement Object#equals, and use it to compare object contents.
             */
            override fun areContentsTheSame(oldItem: NoteFeedsItem, newItem: NoteFeedsItem): Boolean =
                oldItem == newItem
        }
    }
}
