/*
 * Lists the note titles inside one recommended module and opens a note when its row is tapped.
 * Rows of the rec-blog cursor type open the college page from the note's htmlContent, with no
 * tracking. All other rows first report a click_note event with the module id, then open the note
 * detail screen. That screen opens as a clipper page when isWechatClipperType is set.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.discoveryinxiang.college.EverHubCollegeActivity
import com.obnevio.discoveryinxiang.model.NoteFeedsItem

class EverHubRecommendModuleItemAdapter(
        private val moduleId: Int,
        private val notes: ArrayList<NoteFeedsItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int = notes.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as EverHubRecommendModuleItemViewHolder
        val note = notes[position]
        holder.itemView.findViewById<TextView>(R.id.item_title).text = note.title
        // The last title drops its divider, so the list does not end with a line.
        if (position == notes.size - 1) {
            holder.itemView.findViewById<View>(R.id.item_divider).visibility = View.GONE
        }

        // The listener captures this note, so it is replaced on every bind.
        holder.itemView.setOnClickListener {
            if (note.isRecBlogCursorType) {
                note.htmlContent.let {
                    // htmlContent is passed as the URL, together with the "home" string.
                    EverHubCollegeActivity.Launcher.startWithUrl(
                            holder.itemView.context,
                            it,
                            "home"
                    )
                }
            } else {
                hashMapOf(
                        "id" to moduleId.toString()
                ).let {
                    Tracker.trackEvent("discover", "module", "click_note", null, it)
                }
                holder.itemView.context.let {
                    if (note.isWechatClipperType) {
                        // Clipper notes also pass their source URL; the trailing 1 is the same as
                        // in the plain detail intent.
                        it.startActivity(
                                EverHubNoteDetailWebActivity.createClipperIntent(
                                        it,
                                        note.noteGuid,
                                        note.clipperSourceUrl,
                                        1
                                )
                        )
                    } else {
                        it.startActivity(
                                EverHubNoteDetailWebActivity.createDetailIntent(
                                        it,
                                        note.noteGuid,
                                        1
                                )
                        )
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            EverHubRecommendModuleItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_hub_recommend_module, parent, false)
            )

    class EverHubRecommendModuleItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
