/*
 * Shows a list of cover codes as image-and-name rows in a RecyclerView, with one optional footer
 * row after them. setCovers stores the list and forces a full refresh. getItemCount and
 * getItemViewType put the footer slot at index covers.size, and onCreateViewHolder and
 * onBindViewHolder choose layout and binding from the same view type codes: 0 for a cover, 1 for
 * the footer. Each cover row gets its details from CoverManager, and a tap opens the detail
 * activity and then tells the optional listener.
 */
package com.obnevio.ralverix.view.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.activity.RalveRixCoverDetailActivity
import imageload.AvatarLoader
import logging3.Timber as Logger

class RalveRixCoverListAdapter(
    private val showFooter: Boolean,
    private val listener: CoverActionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setCovers is called, and every reader treats null as an empty list.
     */
    private var covers: ArrayList<Int>? = null

    interface CoverActionListener {
        fun onCoverSelected(coverCode: Int)
        fun onCoverBound(coverCode: Int)
    }

    /**
     * Unlike getItemViewType, this needs a non-empty list. With 3 covers and the footer on,
     * position 3 gives true. With no covers, the only row, 0, is still view type 1, but this
     * returns false.
     */
    fun isFooterPosition(position: Int): Boolean {
        val size = covers?.size ?: 0
        return showFooter && size > 0 && position == size
    }

    override fun getItemCount(): Int {
        // one extra row for the footer when it is shown
        return if (showFooter) (covers?.size ?: 0) + 1 else covers?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (showFooter
            && position == (covers?.size ?: 0)
        ) 1 else 0
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show only
     * after another notify.
     */
    fun setCovers(covers: ArrayList<Int>?) {
        this.covers = covers
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns this holder type for both view types.
        val viewHolder = holder as RalveRixCoverListViewHolder
        val itemViewType = getItemViewType(position)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "onBindViewHolder itemViewType $itemViewType")
        }
        if (itemViewType == 0) {
            val coverList = covers ?: return
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "onBindViewHolder position $position " + coverList[position])
            }
            val coverCode = coverList[position]
            // For an unknown code, this returns without touching the row's image, name or click
            // listener.
            val coverInfo = CoverManager.getCoverDetail(coverCode) ?: return
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.cover_img).let {
                AvatarLoader.loadImage(
                    it,
                    coverInfo.imageUrl.lightHigh,
                    R.drawable.ralverix_cover_placeholder
                )
            }
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.cover_name).text =
                coverInfo.coverName
            viewHolder.itemView.setOnClickListener {
                // The event label separates the short list that has a footer from the full list
                // that has none.
                if (showFooter) {
                    Tracker.trackEvent("yx_pen", "new_homepage_consumables", "consumables_detail", null)
                } else {
                    Tracker.trackEvent("yx_pen", "new_homepage_consumables", "consumables_list_detail", null)
                }

                val context = viewHolder.itemView.context
                val intent = Intent(context, RalveRixCoverDetailActivity::class.java)
                // The whole cover record goes to the detail screen as an extra, so its class must
                // be one that putExtra accepts.
                intent.putExtra("key_cover_detail", coverInfo)
                context.startActivity(intent)
                listener?.onCoverSelected(coverInfo.coverCode)
            }
            // Fires on every bind, so a code is reported again each time its row scrolls back into
            // view.
            listener?.onCoverBound(coverInfo.coverCode)
        } else {
            // The footer row has no data to bind and only gets the shared
            // ConsumablesMoreClickListener.
            viewHolder.itemView.setOnClickListener(ConsumablesMoreClickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "onCreateViewHolder itemViewType $viewType")
        }
        val view =
            if (viewType == 0) LayoutInflater.from(parent.context)
                .inflate(R.layout.item_ralverix_cover_list, parent, false) else LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cover_list_footer, parent, false)
        return RalveRixCoverListViewHolder(view)
    }

    inner class RalveRixCoverListViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
