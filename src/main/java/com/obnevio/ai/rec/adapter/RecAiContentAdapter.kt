/*
 * Shows a fixed list of text results in a RecyclerView, one card per entry. Each row reuses the
 * tidy-up item layout, hides its error view, and fills the title from the entry's scenario name
 * and the body from its content.
 */
package com.obnevio.ai.rec.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView

import com.evernote.android.collect.ViewUtils
import com.obnevio.R
import com.obnevio.ai.rec.data.RecAiTidyupTypes
import com.obnevio.ai.rec.model.RecAiTidyupText

import app.ext.dpToPx

/**
 * The list is only read here, so anyone who changes it must notify the adapter for rows to update.
 */
class RecAiContentAdapter(private val textData: List<RecAiTidyupText>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val container: View = rootView.findViewById(R.id.container)
        val title: TextView = rootView.findViewById(R.id.tv_title)
        val content: TextView = rootView.findViewById(R.id.tv_content)
        val error: TextView = rootView.findViewById(R.id.tv_error)
    }

    override fun getItemCount(): Int {
        return textData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_rec_ai_tidyup, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        with(holder) {
            container.updateLayoutParams<RecyclerView.LayoutParams> {
                val context = holder.container.context
                // Each side gets 27dp. Only the first row drops its top margin, so row 0 sits
                // flush and every later row has 18dp above it.
                setMargins(context.dpToPx(27), if (position == 0) 0 else context.dpToPx(18), context.dpToPx(27), 0)
            }
            // Reset on every bind because a recycled view could otherwise keep a visible error.
            error.visibility = View.GONE
            ViewUtils.setTextRes(title, RecAiTidyupTypes.findNameRes(textData[position].scenarioName))
            // Null content becomes an empty string so a recycled row never keeps old text.
            content.setText(textData[position].content ?: "")
        }
    }
}
