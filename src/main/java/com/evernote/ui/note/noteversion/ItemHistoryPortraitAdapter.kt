/*
 * Shows up to four avatar cells for a list of UserInfo, with portrait cells first and a count cell
 * in the fourth position. A user with a null userID is drawn as a visitor: the portrait is tinted
 * with the user's color and a visitor badge is shown. A known user with an avatarUrl is loaded
 * through Glide. Otherwise a profile request is sent and its PortraitProfileCallback receives this
 * adapter. Taps on either cell type pass the bound position to the OnItemClickListener set through
 * setListener.
 */
package com.evernote.ui.note.noteversion

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.android.ce.event.UserInfo
import com.evernote.util.AccountUtils
import com.evernote.widget.CircleImageView
import com.obnevio.R
import interceptor.AppEventBusHolder as HttpClient
import logging3.Timber as Logger

class ItemHistoryPortraitAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 数据源
    private var users: MutableList<UserInfo> = mutableListOf()
    /**
     * This is null until setListener is called, and clicks are dropped while it is null.
     */
    private var listener: OnItemClickListener? = null

    /**
     * Position 3, the fourth cell, is type 1 (the count cell), and every other position is a
     * portrait.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position + 1 == 4) {
            1
        } else {
            0

        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder = if (viewType == 1) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_version_history_child_more, parent, false)
            ViewMoreHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_version_history_portrait_child, parent, false)
            ViewNormalHolder(view)
        }
        return holder
    }

    class ViewMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val portrait = view.findViewById<ImageView>(R.id.portrait)
        val countView = view.findViewById<TextView>(R.id.moreCount)

    }

    class ViewNormalHolder(view: View) : RecyclerView.ViewHolder(view) {
        val portrait: CircleImageView = view.findViewById(R.id.portrait)
        val portraitVisitor: ImageView = view.findViewById(R.id.portraitVisitor)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == 0) {
            holder as ViewNormalHolder
            val user = users[position]
            // A null userID marks a visitor, whose cell is tinted with the user's own color.
            if (user.userID == null) {
                holder.portrait.setColorFilter(Color.parseColor(user.color))
                holder.portraitVisitor.visibility = View.VISIBLE
            } else {
                // The tint and badge are reset explicitly because a recycled holder may still
                // carry a visitor's tint and a visible badge.
                holder.portrait.colorFilter = null
                holder.portraitVisitor.visibility = View.GONE

                // With no avatar URL and an id other than "0", a profile request goes to the
                // account's service URL with the auth token and userId. Otherwise, including for
                // id "0", Glide loads avatarUrl with the default profile drawable as placeholder.
                if (user.avatarUrl == null && "0" != user.userID) {
                    val userID = user.userID
                    val account = AccountUtils.accountManager().account
                    val authToken = account.accountInfo.authToken
                    val request = HttpClient.getInstance().newRequest()
                    request.addHeader("auth", authToken)
                    request.addParam("userId", userID)
                    request.url(account.accountInfo.serviceUrl + "/third/profile/public/restful/public-user-profile")
                    request.execute(PortraitProfileCallback(this))
                } else {
                    Glide.with(context).load(user.avatarUrl).placeholder(R.drawable.ic_profile_default).into(holder.portrait)
                }
            }
            // The border always takes the user's color. Color.parseColor throws
            // IllegalArgumentException on an unparsable string.
            holder.portrait.borderColor = Color.parseColor(user.color)

            holder.itemView.setOnClickListener {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "####### ~~~~setOnClickListener")
                }
                // The position captured at bind time is what gets forwarded to the listener.
                listener?.onClick(position)
            }

        } else if (viewType == 1) {
            holder as ViewMoreHolder
            // Shows the total number of users, for example 6 for a list of six.
            holder.countView.text = users.size.toString()
            holder.itemView.setOnClickListener {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "####### !!!setOnClickListener")
                }
                listener?.onClick(position)
            }
        }
    }


    /**
     * Caps the list at four cells. With 6 users, positions 0 to 2 are portraits and position 3 is
     * the count cell. With 3 users, all three are portraits and there is no count cell.
     */
    override fun getItemCount(): Int {
        return if (users.size < 4) users.size else 4
    }

    /**
     * Keeps the passed list object itself and does not notify, so the caller must call
     * notifyDataSetChanged.
     */
    fun setUsers(user: MutableList<UserInfo>) {
        users = user
    }

    /**
     * Returns the same list the adapter binds from, so changes made through it change what is
     * displayed.
     */
    fun getUsers(): MutableList<UserInfo> {
        return users
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onClick(positon: Int)
    }
}
