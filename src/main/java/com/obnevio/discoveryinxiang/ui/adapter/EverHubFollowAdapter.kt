/*
 * Feeds a follow list with one row per EverHubFollowUser, then a single footer row, and shows
 * nothing at all while the list is empty. Callers grow the list with appendUsers or addAllUsers
 * and update the footer with setHasMore. getItemViewType splits positions into user rows (1) and
 * the footer (2), onCreateViewHolder builds the matching holder, and onBindViewHolder fills it
 * from users or hasMore. The users list is shared by reference through getData and the internal
 * field, so changes made there reach the screen only after a notify call.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.ui.helper.DisplayUtils.dpToPx
import com.obnevio.R
import com.obnevio.discoveryinxiang.model.EverHubFollowUser
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder
import views.ViewProvider

class EverHubFollowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for the user rows; a row's position is its index here.
     */
    internal val users = ArrayList<EverHubFollowUser>()

    /**
     * Handed to the footer holder on every bind; only appendUsers, setHasMore and addAllUsers
     * change it.
     */
    private var hasMore = true

    fun appendUsers(users: List<EverHubFollowUser>, hasMore: Boolean) {
        // Taken before adding, because it decides whether the footer appears for the first time.
        val wasEmpty = this.users.isEmpty()
        this.users.addAll(users)
        // The new rows start where the old list ended: with 10 users and 5 appended, rows 10 to 14
        // are inserted.
        // On a first page the footer is inserted along with the users.
        notifyItemRangeInserted(this.users.size - users.size, if (wasEmpty) itemCount else users.size)

        this.hasMore = hasMore
        // If rows already existed, the footer was already on screen, so it is rebound for the new
        // hasMore: with 10 users plus 5, that is row 15.
        if (!wasEmpty) notifyItemChanged(itemCount - 1)
    }

    fun getData(): ArrayList<EverHubFollowUser> {
        return users
    }

    override fun getItemCount(): Int {
        // The footer exists only when there is at least one user: 3 users give 4 items, and 0
        // users give 0.
        return if (users.size == 0) {
            0
        } else {
            users.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Positions at or past users.size are the footer (2); earlier ones are users (1).
        var type = 2
        if (users.size > 0) {
            if (position < users.size) type = 1
        }
        return type
    }


    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
        // Rebinds only the last row, the footer, and leaves the user rows as they are.
        notifyItemChanged(itemCount - 1)
    }

    /**
     * Adds to the existing users instead of replacing them, then redraws every row rather than
     * inserting a range.
     */
    fun addAllUsers(follower: ArrayList<EverHubFollowUser>, hasMore: Boolean) {
        users.addAll(follower)
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NoteFeedsBtmDescHolder -> {
                // The footer picks up the current hasMore each time it is bound.
                holder.updateState(hasMore, false)
            }
            is EverHubFollowHolder -> {
                val user = users[position]
                holder.bind(user)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than 1 gets the footer, which is given the loading and no-more strings.
        return if (viewType == 1) {
            EverHubFollowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ever_hub_follow, parent, false))
        } else {
            NoteFeedsBtmDescHolder(LayoutInflater.from(parent.context).inflate(R.layout.note_feeds_btm_desc, parent, false), R.string.ever_hub_loading, R.string.ever_hub_follow_no_more)
        }
    }

    /**
     * User row whose root view is also exposed through ViewProvider.
     */
    class EverHubFollowHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView),
            ViewProvider {

        override val view: View? get() {
            return rootView
        }

        /**
         * Sets each field, shown or hidden, on every call, because a recycled row still holds the
         * previous user's values.
         */
        fun bind(user: EverHubFollowUser) {
            rootView.findViewById<TextView>(R.id.tv_name).text = user.blogUser?.nickname
            rootView.findViewById<TextView>(R.id.tv_desc)?.let {
                it.text = user.blogUser?.introduction
                // A null or empty introduction leaves an empty text, so the description line is
                // hidden rather than left blank.
                it.visibility = if (it.text?.isNotEmpty() == true) View.VISIBLE else View.GONE
            }

            val imageView = rootView.findViewById<ImageView>(R.id.iv_avatar)

            // The placeholder shows until the avatar loads, and corners are rounded by 22dp
            // converted to pixels.
            val options: RequestOptions = RequestOptions.placeholderOf(
                    R.drawable.ic_list_avatar)
                    .transform(RoundedCorners(dpToPx(22)))

            Glide.with(imageView.context)
                    .load(user.blogUser?.avatarUrl)
                    .apply(options)
                    .into(imageView)


            imageView.setOnClickListener(MultiClickListener(user, imageView, 0))

            rootView.findViewById<EverHubFollowButton>(R.id.btn_follow).apply {
                // Follow state and both user ids go to the button; on the viewer's own row the
                // button is hidden.
                setStateByFollowState(user.isFollowing, user.isFollowed, user.blogUser?.encryptedUserId, user.blogUser?.userId?.toString())
                visibility = if (!user.isViewer) View.VISIBLE else View.GONE
            }
        }
    }

}
