/*
 * Binds each UserInfo to a round portrait in a RecyclerView. A user without a user ID is drawn as
 * a visitor: a tinted placeholder with a badge. Other users get their avatar loaded by Glide.
 * Every portrait has a border in the user's color and is dimmed unless shown as online, and taps
 * are reported by adapter position to an optional listener.
 */
package com.evernote.ui.note

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evernote.android.ce.event.AwarenessStatus
import com.evernote.android.ce.event.UserInfo
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.widget.CircleImageView
import com.obnevio.R

import logging3.Timber as Logger

class RtePortraitAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When false, every portrait is drawn dimmed, whatever its status.
     */
    var highlightOnline = true
    /**
     * Assigning a new list does not by itself tell the RecyclerView that anything changed.
     */
    var items: MutableList<UserInfo> = mutableListOf()

    var itemClickListener: ItemClickListener? = null

    /**
     * A position out of range leaves the holder as it was. Both branches set the color filter and
     * the badge, because holders are recycled and may still carry the other kind of user's state.
     */
    private fun bindNormalHolder(holder: ViewNormalHolder, position: Int) {
        if (position < 0 || position >=
            items.size
        ) {
            return
        }
        val usder = items[position]

        if (usder.userID == null) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "###### bindNormalHolder userID = NUll")
            }
            // The user's color must be a string that Color.parseColor accepts, such as "#RRGGBB",
            // or this call throws.
            holder.portrait.setColorFilter(Color.parseColor(usder.color))
            holder.visitorBadge.visibility = View.VISIBLE
        } else {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "###### bindNormalHolder userID = " + usder.avatarUrl)
            }
            holder.portrait.colorFilter = null
            holder.visitorBadge.visibility = View.GONE
            // Requests a 24dp square image and shows the placeholder until it loads.
            Glide.with(context).load(usder.avatarUrl).override(
                ViewUtil.dpToPixels(
                    context,
                    24f
                ), ViewUtil.dpToPixels(context, 24f)
            )
                .placeholder(R.drawable.ic_visit_avator)
                .into(holder.portrait)
        }
        holder.portrait.borderColor = Color.parseColor(usder.color)

        // Full opacity applies only to online users while highlighting is on; everyone else is
        // drawn at 0.2.
        if (highlightOnline && usder.status == AwarenessStatus.ON_LINE.ordinal) {
            holder.portrait.alpha = 1f
        } else {
            holder.portrait.alpha = 0.2f
        }

        holder.itemView.setOnClickListener {
            // Reads the holder's position at tap time, which can differ from the bound position
            // after items move, and is NO_POSITION (-1) once the item has been removed.
            itemClickListener?.onItemClick(holder.adapterPosition)
        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindNormalHolder(holder as ViewNormalHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
        RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_rte_portrait,
            parent, false
        )
        return ViewNormalHolder(view)
    }


    class ViewNormalHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val portrait: CircleImageView = itemView.findViewById(R.id.portrait)
        val visitorBadge: ImageView = itemView.findViewById(R.id.portraitVisitor)
    }


    interface ItemClickListener {

        fun onItemClick(position: Int)
    }
}
