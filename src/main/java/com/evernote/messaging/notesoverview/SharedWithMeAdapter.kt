/*
 * Flattens attachment groups into header and item rows for a list, and each row's type picks one
 * of three layouts. Rows appear only after update supplies groups and an order, and the list
 * helpers attachmentAt, groupTitleAt and sharedItemTypeAt get the flat position. Clicks leave
 * through two relays: the header at position 0 feeds headerClicks, and every bound item row feeds
 * itemClicks and also opens its item through the shared item sender.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import messaging.AttachmentType
import com.evernote.client.Account2
import com.evernote.messaging.SharedWithMeItem
import com.evernote.messaging.sharing.SharedItemSender
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.ui.ToolbarSearchController
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.isSameDay
import com.evernote.util.setPaddingBottom
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.R
import ext.io.reactivex.shared as autoShareLefts
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.Observable as Observable2
import com.jakewharton.rxbinding2.view.clicks
import sortorder.SortOrderHelper
import app.ext.getThemeColor
import java.util.Locale

class SharedWithMeAdapter(
    private val context: Context,
    account: Account2,
    private val fragment: SharedWithMeFragment,
    private val searchController: ToolbarSearchController
) : BaseAdapter() {
    /**
     * Created once per adapter with a handler on the main looper; sendItem routes every opened row
     * through it.
     */
    private val sharedItemSender: SharedItemSender = SharedItemSender(
        account, fragment, Handler(
            Looper.getMainLooper()
        ), false
    )
    /**
     * update clears and refills this list, so the caller's list object is never kept.
     */
    private var attachmentGroups = ArrayList<MessageAttachmentGroup>()
    private var groupOrder = MessageAttachmentGroupOrder.default
    /**
     * Set by a header click and cleared on the next header bind, so only that bind animates the
     * arrow.
     */
    private var shouldAnimateHeader = false
    private val headerRelay: PublishRelay<Unit> = PublishRelay.create()
    private val itemRelay: PublishRelay<SharedWithMeItem> = PublishRelay.create()

    /**
     * Exposed only as observables, so callers can subscribe but cannot push values.
     */
    val headerClicks: Observable2<Unit>
        get() = headerRelay

    val itemClicks: Observable2<SharedWithMeItem>
        get() = itemRelay

    /**
     * Replaces all content and redraws; the order sets the header's sort label and arrow
     * direction.
     */
    fun update(
        attachmentGroups: List<MessageAttachmentGroup>,
        groupOrder: MessageAttachmentGroupOrder
    ) {
        this.attachmentGroups.clear()
        this.attachmentGroups.addAll(attachmentGroups)
        this.groupOrder = groupOrder
        notifyDataSetChanged()
    }

    /**
     * The row count is the sum of each group's itemSlots, so slots of 3 and 5 give 8. The empty
     * check is needed because reduce throws on an empty list.
     */
    override fun getCount(): Int =
        attachmentGroups.let { if (it.isEmpty()) 0 else it.map { mag -> mag.itemSlots }.reduce { acc, size -> acc + size } }

    /**
     * Header positions have no attachment, so they fall back to the group title string.
     */
    override fun getItem(position: Int): Any? =
        attachmentGroups.attachmentAt(position)
            ?: attachmentGroups.groupTitleAt(position)

    /**
     * The id is just the position, so ids shift whenever update changes the groups.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * The ordinal must stay below getViewTypeCount, or the list's view recycling fails.
     */
    override fun getItemViewType(position: Int): Int =
        SharedItemType.of(attachmentGroups.sharedItemTypeAt(position)).ordinal

    override fun getViewTypeCount(): Int = SharedItemType.values().size

    /**
     * Each branch reuses a recycled view and its tagged holder, or inflates a new view and tags a
     * new holder; the safe cast makes a new holder if the tag is of another type.
     */
    override fun getView(position: Int, view: View?, parent: ViewGroup): View = when (SharedItemType.of(attachmentGroups.sharedItemTypeAt(position))) {
        SharedItemType.HEADER -> {
            val cellView = view ?: LayoutInflater.from(context).inflate(R.layout.message_notes_overview_header_item, parent, false)
            (cellView.getTag(R.id.tag_view_holder) as? HeaderViewHolder
                    ?: HeaderViewHolder(cellView).also { it ->
                        cellView.setTag(R.id.tag_view_holder, it)
                    }).apply {
                // Assumes every header position has a group title; otherwise the !! throws.
                val thisGroup = this@SharedWithMeAdapter.attachmentGroups.groupTitleAt(position)!!
                cellView.setBackgroundColor(context.getThemeColor(R.attr.bgPrimary))
                title.text = thisGroup.uppercase(Locale.getDefault())
                // Drops the subscription from this view's last bind, so a recycled header neither
                // emits twice nor keeps forwarding clicks after moving off position 0.
                subscription?.dispose()
                // Only the top header shows the sort controls and forwards clicks; other headers
                // hide them and use the shared-with-me padding.
                if (position == DEFAULT_INDEX) {
                    sortOrderHelper.setVisibility(View.VISIBLE)
                    sortOrder.text = fragment.getSortOrderLabel(this@SharedWithMeAdapter.groupOrder.orderType)
                    // Each click flags the next bind to animate, then reaches headerRelay.
                    subscription = cellView.clicks()
                        .doOnNext { shouldAnimateHeader = true }
                        .subscribe(headerRelay)
                    cellView.setPaddingBottom(cellView.resources.getDimensionPixelOffset(R.dimen.snippet_list_header_top_margin))
                } else {
                    cellView.setPaddingBottom(cellView.resources.getDimensionPixelOffset(R.dimen.snippet_list_header_top_margin_shared_with_me))
                    sortOrderHelper.setVisibility(View.GONE)
                }
                // The arrow sits at 0 degrees for normal order and turns 180 when the order is
                // reversed.
                val degrees = if (this@SharedWithMeAdapter.groupOrder.reverse) 180f else 0f
                // After a header click the rotation animates once and the flag resets; other binds
                // set the angle directly.
                if (shouldAnimateHeader) {
                    shouldAnimateHeader = false
                    downArrow.animate().rotation(degrees)
                } else {
                    downArrow.rotation = degrees
                }
            }
            cellView
        }

        SharedItemType.ITEM -> {
            val cellView = view ?: LayoutInflater.from(context).inflate(R.layout.shared_with_me_item_note, parent, false)
            ((cellView.getTag(R.id.tag_view_holder) as? ItemViewHolder)
                ?: ItemViewHolder(cellView).also {
                    cellView.setTag(R.id.tag_view_holder, it)
                }).apply {
                    // Assumes every item position resolves to an attachment; otherwise the !!
                    // throws.
                    val attachment = this@SharedWithMeAdapter.attachmentGroups.attachmentAt(position)!!
                    bindItem(cellView, this, attachment)
                }
            cellView
        }

        SharedItemType.NOTEBOOK -> {
            val cellView = view ?: LayoutInflater.from(context).inflate(R.layout.shared_with_me_item_notebook, parent, false)
            ((cellView.getTag(R.id.tag_view_holder) as? NotebookViewHolder)
                ?: NotebookViewHolder(cellView).also {
                    cellView.setTag(R.id.tag_view_holder, it)
                }).apply {
                    val attachment = this@SharedWithMeAdapter.attachmentGroups.attachmentAt(position)!!
                    bindItem(cellView, this, attachment)
                    // Set on every bind because recycled rows carry the old height: joined
                    // notebooks collapse the join label to zero, and unjoined ones wrap it.
                    joinNotebook.layoutParams.height = if (!attachment.joined) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                }
            cellView
        }
    }


    /**
     * Drops the row's old click subscriptions and sends one click stream to both itemRelay and
     * sendItem. It then fills in the title, sender line and avatar.
     */
    private fun bindItem(view: View, holder: ItemViewHolder, item: SharedWithMeItem) {
        // Without this, a recycled view would still emit the item it showed before.
        holder.disposables.clear()
        //CLICK AN ITEM >>
        val itemClick = view.clicks()
            .map {
                // Each bind captures its own item, so a click reports whichever item the row shows
                // now.
                item
            }
            .autoShareLefts()
        //ITEM CLICK >> UI
        holder.disposables.add(itemClick.subscribe(itemRelay))
        //ITEM CLICK >> OPEN ITEM
        holder.disposables.add(
            itemClick
                .subscribe { sendItem(it) }
        )
        //NAME OF ITEM
        holder.title.text = item.title
        //WHEN ITEM WAS SENT
        val intResourceId: Int
        // When isSameDay holds for sentAt, the line shows the time with an "at time" string.
        // Otherwise it shows a numeric date with the year and an "on date" string, and each string
        // is picked by note or notebook type.
        val dateString: String = if (item.sentAt.isSameDay()) {
            intResourceId =
                if (item.type == AttachmentType.NOTEBOOK) R.string.sender_shared_a_notebook_at_time else R.string.sender_shared_a_note_at_time
            DateUtils.formatDateTime(context, item.sentAt, DateUtils.FORMAT_SHOW_TIME).uppercase(Locale.getDefault())
        } else {
            intResourceId =
                if (item.type == AttachmentType.NOTEBOOK) R.string.sender_shared_a_notebook_on_date else R.string.sender_shared_a_note_on_date
            DateUtils.formatDateTime(
                context,
                item.sentAt,
                DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_YEAR
            ).uppercase(Locale.getDefault())
        }
        // The fallback label is written into the item itself, so the item keeps it after this
        // bind.
        if (item.contactName.isNullOrEmpty()) {
            item.contactName = context.resources.getString(R.string.co_space_external)
        }
        //DESCRIPTION
        holder.description.text = context.getString(intResourceId, item.contactName, dateString)
        //AVATAR
        holder.avatar.loadAvatar(item.contactPhotoUrl)
    }


    /**
     * Closes an active search first. Notebooks open through sendNotebook; anything else opens as a
     * note link built from guid, shard, store URL and owner id, and both paths pass the message
     * thread id.
     */
    fun sendItem(item: SharedWithMeItem) {
        if (searchController.isSearchActive) {
            searchController.closeSearch()
        }
        if (item.type == AttachmentType.NOTEBOOK) {
            sharedItemSender.sendNotebook(
                item,
                item.messageThreadId
            )
        } else sharedItemSender.sendNote(
            EvernoteLinks.NoteLinkInfo(
                item.guid,
                item.shardId,
                item.noteStoreUrl,
                item.ownerUserId
            ), item.messageThreadId
        )
    }


    //VIEW HOLDERS
    private class HeaderViewHolder(convertView: View) {
        val title: TextView = convertView.findViewById(R.id.title)
        val downArrow: View = convertView.findViewById(R.id.down_arrow)
        val sortOrder: TextView = convertView.findViewById(R.id.sort_order)
        /**
         * Wraps the arrow and sort label so one setVisibility call shows or hides both.
         */
        val sortOrderHelper = SortOrderHelper(downArrow, sortOrder)
        /**
         * Keeps the current click subscription so the next bind can dispose it.
         */
        var subscription: Disposable? = null
    }

    /**
     * Open so notebook rows can reuse bindItem and add a join label; bindItem clears the
     * disposables on each bind.
     */
    private open class ItemViewHolder(convertView: View) {
        val title: TextView = convertView.findViewById(R.id.title)
        val description: TextView = convertView.findViewById(R.id.description)
        val avatar: AvatarImageView = convertView.findViewById(R.id.avatar)
        val disposables: CompositeDisposable = CompositeDisposable()
    }

    private class NotebookViewHolder(convertView: View) : ItemViewHolder(convertView) {
        val joinNotebook : TextView = convertView.findViewById(R.id.join_notebook)
    }

    companion object {
        /**
         * Position of the only header that shows the sort controls and forwards clicks.
         */
        const val DEFAULT_INDEX = 0
    }
}
