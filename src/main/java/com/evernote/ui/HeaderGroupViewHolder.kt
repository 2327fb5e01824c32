/*
 * Holds the top divider and title views of an expandable-list group header row, each looked up
 * once from the item view.
 */
package com.evernote.ui

import android.view.View
import android.widget.TextView

import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import com.obnevio.R

class HeaderGroupViewHolder(view: View) : GroupViewHolder(view) {
    val topDivider: View = itemView.findViewById(R.id.header_title_top_divider)
    val titleView: TextView = itemView.findViewById(R.id.header_title)
}
