/*
 * Shows the comments of one thread in a RecyclerView, followed by a single footer row. Each
 * comment row shows the author's avatar and name from ProfileInfoCache, the time, the text with
 * mentions appended, and a more button. setComments, setThread and setShowActions replace the
 * values that later binds and clicks read. The more button passes onMoreClick the comment paired
 * with whatever thread the adapter holds at click time.
 */
package com.obnevio.peltelio.comment.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.note.composer.richtext.ce.beans.Comment
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.evernote.note.composer.richtext.ce.beans.MentionUser
import com.obnevio.R
import app.profile.ProfileInfoCache
import com.evernote.ui.helper.DisplayUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CommentAdapter(
    private var commentList: @JvmSuppressWildcards List<Comment> = emptyList(),
    private var thread: CommentThread? = null,
    private var showActions: Boolean = true,
    private val onMoreClick: (Pair<Comment, CommentThread?>) -> Unit

) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context = Evernote.getAppContext()
    private val dateFormat = SimpleDateFormat("yyyy-M-d HH:mm", Locale.getDefault())

    /**
     * One extra item is added for the footer. An empty list gives 1 item, with the footer at
     * position 0; three comments give 4, with comments at 0 to 2 and the footer at 3.
     */
    override fun getItemCount(): Int = commentList.size + 1

    override fun getItemViewType(position: Int): Int {
        // The last position holds the footer (type 2), all others hold comments (type 1)
        return if (position == itemCount - 1) 2 else 1
    }

    fun setComments(comments: @JvmSuppressWildcards List<Comment>) {
        this.commentList = comments
    }

    fun setShowActions(showActions: Boolean) {
        this.showActions = showActions
    }

    fun setThread(thread: CommentThread?) {
        this.thread = thread
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Types match getItemViewType: 2 inflates the footer layout, and anything else inflates a
        // comment row.
        if (viewType == 2) {
            return BottomViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.comment_footer_item_layout, parent, false)
            )
        }

        return CommentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.comment_item_layout, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only comment rows are bound; the footer holder keeps its inflated layout as it is.
        if (holder is CommentViewHolder) {
            val comment = commentList[position]

            holder.avatarView.setImageResource(R.drawable.ic_list_avatar)
            holder.avatarView.loadAvatar(ProfileInfoCache.getProfile(comment.author)?.avatarUrl ?: "")
            holder.nameView.text =
                ProfileInfoCache.getProfile(comment.author)?.nickName
                    ?: context.getString(R.string.mention_default_name)
            if (comment.updateTime > comment.createTime) {
                // Here the edited label follows the time directly, with no spaces between them.
                holder.timeView.text = dateFormat.format(Date(comment.updateTime)) + context.getString(R.string.comment_edited)
            } else {
                holder.timeView.text = dateFormat.format(Date(comment.createTime))
            }

            fun showContent() {
                holder.contentView.text = comment.text
                // Mentions are appended after the text, so they appear only when the content
                // itself is shown, never with the audit text.
                if (comment.mentions.isNotEmpty()) {
                    bindMentions(holder.contentView, comment.mentions)
                }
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
                    if (comment.author == com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId()) {
                        showContent()
                    } else {
                        showAudit()
                    }
                }
            }

            if (comment.canEdit) {
                holder.moreView.visibility = View.VISIBLE
            } else {
                holder.moreView.visibility = View.GONE
            }
            // The lambda reads the thread property when clicked, so a later setThread changes
            // which thread is passed along with this comment.
            holder.moreView.setOnClickListener {
                onMoreClick.invoke(Pair(comment, thread))
            }
            // Because this is applied after the canEdit check, the more button is visible only
            // when the comment can be edited and actions are shown.
            if (!showActions) holder.moreView.visibility = View.GONE
        }
    }

    private fun bindMentions(view: TextView, mentions: @JvmSuppressWildcards List<MentionUser>) {
        mentions.map { it.userId }.forEach { id ->
            val profile = ProfileInfoCache.getProfile(id)?.nickName
                ?: context.getString(R.string.mention_default_name)
            // Each span covers only its own piece, so pieces appended after it do not take on its
            // colour or size.
            val mention = SpannableString("@$profile").apply {
                setSpan(
                    ForegroundColorSpan(view.resources.getColor(R.color.rte_comment_content_color)),
                    0,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    AbsoluteSizeSpan(DisplayUtils.dpToPx(view.context, 12f)),
                    0,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            view.append(mention)
        }
    }

    companion object {
        /** A comment's more button: hands the comment and the adapter's current thread on, as the row's listener does. */
        @JvmStatic
        fun onCommentClick(adapter: CommentAdapter, comment: Comment, v: View?) {
            adapter.onMoreClick.invoke(Pair(comment, adapter.thread))
        }
    }
}
