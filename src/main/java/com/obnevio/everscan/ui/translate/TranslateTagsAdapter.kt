/*
 * Shows tag strings as RecyclerView rows, each a TranslateTagHolder filled with one string.
 * setTags swaps the whole list and redraws every row.
 */
package com.obnevio.everscan.ui.translate

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import java.text.SimpleDateFormat

class TranslateTagsAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val format = SimpleDateFormat("mm:ss")

    private var tags: List<String>? = null

    fun setTags(list: List<String>?) {
        tags = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // A null list, which the fragment passes when no non-empty tags remain, gives zero rows.
        return tags?.size ?: 0
    }

    override
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TranslateTagHolder).apply {
            tags?.get(position)?.let { setTagText(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = View.inflate(parent.context, R.layout.everscan_translate_content_tag, null)
        return TranslateTagHolder(view)
    }
}
