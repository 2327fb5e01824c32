/*
 * Fills a RecyclerView list with one row per comment thread, showing the first comment's author,
 * time, text and a reply count, along with resolve or reopen buttons. The caller supplies three
 * callbacks at construction and can swap the data through setThreads. On each bind, the row, its
 * resolve button and its reopen button are wired to those callbacks with that row's thread. Author
 * names and avatars come from ProfileInfoCache, keyed by the comment's author, and the current
 * user's id decides whether content with audit status 2 is shown. The companion lets outside code
 * fire the same open-thread callback as a row click.
 */
package com.obnevio.peltelio.comment.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.obnevio.R
import logging3.Timber as AppLog
import app.profile.ProfileInfoCache
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AllThreadAdapter(
    private var allThreadList: @JvmSuppressWildcards List<CommentThread> = emptyList(),
    private val onThreadClick: (CommentThread) -> Unit,
    private val onResolveClick: (CommentThread) -> Unit,
    private val onReopenClick: (CommentThread) -> Unit,
) :
    RecyclerView.Adapter<AllThreadViewHolder>() {

    private val context: Context = Evernote.getAppContext()
    /**
     * Shared by every bind, this formats as year, unpadded month and day, then 24-hour hours and
     * minutes, in the device's default locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-M-d HH:mm", Locale.getDefault())

    override fun getItemCount(): Int =
        allThreadList.size

    /**
     * Replaces the list that getItemCount and onBindViewHolder read from.
     */
    fun setThreads(threads: @JvmSuppressWildcards List<CommentThread>) {
        this.allThreadList = threads
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllThreadViewHolder {
        return AllThreadViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_all_comment, parent, false)
        )
    }

    override fun onBindViewHolder(holder: AllThreadViewHolder, position: Int) {
        val thread = allThreadList[position]
        // Listeners are set anew on each bind, so a recycled holder always reports the thread now
        // at its position rather than one bound earlier.
        holder.itemView.setOnClickListener {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "app_router" + "【AllThreadAdapter】【onBindViewHolder】: $thread")
            }
            onThreadClick.invoke(thread)
        }
        holder.resolveView.setOnClickListener {
            onResolveClick.invoke(thread)
        }
        holder.reopenView.setOnClickListener {
            onReopenClick.invoke(thread)
        }
        // Status 0 offers resolving, status 1 offers reopening, any other status offers neither
        when (thread.status) {
            0 -> {
                holder.reopenView.visibility = View.GONE
                holder.resolveView.visibility = View.VISIBLE
            }
            1 -> {
                holder.reopenView.visibility = View.VISIBLE
                holder.resolveView.visibility = View.GONE
            }
            else -> {
                holder.reopenView.visibility = View.GONE
                holder.resolveView.visibility = View.GONE
            }
        }

        // Applied after the status switch, so a thread whose quote no longer exists shows neither
        // button, whatever its status.
        if (!thread.quoteExist) {
            holder.reopenView.visibility = View.GONE
            holder.resolveView.visibility = View.GONE
        }

        // Everything below reads the first comment, so it runs only for a thread that has at least
        // one comment.
        thread.comments.takeIf { it.isNotEmpty() }?.let {
            val comment = it.first()
            // The placeholder is set first, then loadAvatar is given the cached avatar URL, or an
            // empty string when no profile is cached for the author.
            holder.avatarView.setImageResource(R.drawable.ic_list_avatar)
            holder.avatarView.loadAvatar(ProfileInfoCache.getProfile(comment.author)?.avatarUrl ?: "")
            holder.nameView.text =
                ProfileInfoCache.getProfile(comment.author)?.nickName
                    ?: context.getString(R.string.mention_default_name)
            // An edited comment, one whose update time is later than its creation time, shows the
            // update time followed by two spaces and the edited label; otherwise it shows the
            // creation time.
            if (comment.updateTime > comment.createTime) {
                holder.timeView.text =
                    dateFormat.format(Date(comment.updateTime)) + "  " + context.getString(R.string.comment_edited)
            } else {
                holder.timeView.text = dateFormat.format(Date(comment.createTime))
            }

            fun showContent() {
                holder.contentView.text = comment.text
            }

            fun showAudit() {
                holder.contentView.setText(R.string.comment_under_audit)
            }

            // 0: under audit, 1: shown to everyone, 2: content shown to its author only
            when (comment.auditStatus) {
                0 -> {
                    showAudit()
                }
                1 -> {
                    showContent()
                }
                2 -> {
                    // The content is shown only when the author is the current user.
                    // Otherwise the audit text is shown.
                    if (comment.author == com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId()) {
                        showContent()
                    } else {
                        showAudit()
                    }
                }
            }
            // The first comment opens the thread, so the rest count as replies: 3 comments give 2
            // and the plural string, 2 comments give 1 and the singular string, and 1 comment
            // gives 0, also with the singular string.
            val replyCount = thread.comments.size - 1
            if (replyCount > 1)
                holder.replyCountView.text = holder.replyCountView.context.getString(
                    R.string.all_comment_replies,
                    replyCount.toString()
                )
            else
                holder.replyCountView.text = holder.replyCountView.context.getString(
                    R.string.all_comment_reply,
                    replyCount.toString()
                )
        }
    }


    companion object {
        /** A click on a thread's row: the same as the row's own listener (opens the thread). */
        @JvmStatic
        fun onThreadClicked(adapter: AllThreadAdapter, thread: CommentThread, view: View?) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "app_router" + "【AllThreadAdapter】【onThreadClicked】: $thread")
            }
            adapter.onThreadClick.invoke(thread)
        }
    }
}
