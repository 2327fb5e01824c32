/*
 * Lists notes in a RecyclerView and tracks one selected note by its guid. Each bind greys out
 * published notes and highlights the row whose guid matches the selection. A row tap goes to
 * handleItemClick, which moves the selection only for unpublished notes and then rebinds every row
 * so the old highlight clears.
 */
package com.obnevio.everhub.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.everhub.bean.EverHubNote

class EverHubNoteAdapter(private val context: Context?, private val items: List<EverHubNote>,
                         private val listener: ((String) -> Unit)?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Guid of the highlighted note, null until an unpublished note is tapped; only handleItemClick
     * changes it.
     */
    var selectedGuid: String? = null
        private set

    override fun getItemCount(): Int {
        return items.size
    }

    fun handleItemClick(item: EverHubNote, view: View) {
        // Published notes ignore taps, so they can never become the selection.
        if (!item.isPublished) {
            // 首次选中时才通知回调
            if (selectedGuid == null) {
                // The listener fires once, for the first pick; later picks only move the
                // highlight.
                listener?.invoke(item.guid)
            }
            selectedGuid = item.guid
            // A full rebind is needed because both the previously selected row and the new one
            // change appearance.
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val viewHolder = holder as ViewHolder
        viewHolder.bind(item)
        holder.itemView.setOnClickListener { view -> handleItemClick(item, view) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.ever_hub_note_item_layout, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val titleView = itemView.findViewById<TextView>(R.id.titleTv)
        private val statusView = itemView.findViewById<TextView>(R.id.statusTv)
        private val labelView = itemView.findViewById<ImageView>(R.id.labelIv)

        fun bind(item: EverHubNote) {
            titleView.text = item.title
            if (item.isPublished) {
                statusView.visibility = View.VISIBLE
                // 设置文字颜色
                titleView.setTextColor(Color.parseColor("#AFAFAF"))
            } else {
                statusView.visibility = View.INVISIBLE
                titleView.setTextColor(context!!.resources.getColor(R.color.ever_hub_publish_title))
            }
            // Highlight and check label follow selectedGuid, so a recycled row drops a stale
            // highlight when it is rebound.
            if (item.guid == selectedGuid) {
                // 设置背景颜色
                itemView.setBackgroundColor(Color.parseColor("#FF00B548"))
                itemView.background.mutate().alpha = 15
                labelView.visibility = View.VISIBLE
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT)
                labelView.visibility = View.INVISIBLE
            }
        }
    }


}
