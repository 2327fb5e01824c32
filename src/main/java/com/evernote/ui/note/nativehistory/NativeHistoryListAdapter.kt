/*
 * Binds a list of note versions to rows that show each version's saved time, plus a label on the
 * current one. Row taps go to the callback given to the constructor. setVersions replaces the
 * whole list at once and redraws every row.
 */
package com.evernote.ui.note.nativehistory

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ViewUtils
import com.obnevio.R

class NativeHistoryListAdapter(
    private val onVersionClick: (NativeHistoryVersion) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val versions = mutableListOf<NativeHistoryVersion>()

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * reach the rows until the next call. An empty list clears every row.
     */
    fun setVersions(versions: List<NativeHistoryVersion>) {
        this.versions.clear()
        this.versions.addAll(versions)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = ViewUtils.inflateLayout(parent, "parent", R.layout.item_native_note_history, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int = versions.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates Holder instances, so this cast holds.
        val holder = holder as Holder
        val version = versions[position]
        // the second parameter keeps its default value
        holder.timeText.text = NativeHistoryUtils.formatTimestamp(
            version.savedAt,
            locale = NativeHistoryUtils.resolveLocale(holder.itemView.context)
        )
        // Rows that are not current set the label to GONE because a recycled holder may still show
        // it from an earlier binding.
        if (version.current) {
            holder.labelText.visibility = View.VISIBLE
            holder.labelText.setText(R.string.native_note_history_current)
        } else {
            holder.labelText.visibility = View.GONE
        }
        // The listener captures this binding's version, so a rebound row reports its new version.
        holder.itemView.setOnClickListener { onVersionClick.invoke(version) }
    }

    companion object {
        /** A click on a version's row, as the row's own listener handles it: the version goes to the screen. */
        @JvmStatic
        fun onVersionItemClicked(adapter: NativeHistoryListAdapter, version: NativeHistoryVersion, view: View) =
            adapter.onVersionClick.invoke(version)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val timeText: TextView = view.findViewById(R.id.native_history_item_time)
        val labelText: TextView = view.findViewById(R.id.native_history_item_label)
    }
}
