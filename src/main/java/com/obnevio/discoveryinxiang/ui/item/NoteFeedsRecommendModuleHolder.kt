/*
 * Fills a horizontal list inside a feed row with recommendation modules. Modules with no notes are
 * left out.
 */
package com.obnevio.discoveryinxiang.ui.item

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.discoveryinxiang.model.NoteModelInfo
import com.obnevio.discoveryinxiang.ui.adapter.EverHubRecommendModuleAdapter

class NoteFeedsRecommendModuleHolder(itemHolder: View) : RecyclerView.ViewHolder(itemHolder) {

    private var recyclerView: RecyclerView = itemHolder.findViewById(R.id.rcv_recommend)

    fun bindModules(data: ArrayList<NoteModelInfo>) {
        val filterModules = data.filter {
            it.notes.isNotEmpty()
        }
        // A new adapter and layout manager are built on every bind, with a copy of the filtered
        // list. The caller's list is not changed.
        val adapter = EverHubRecommendModuleAdapter(ArrayList(filterModules))
        recyclerView.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }
}
