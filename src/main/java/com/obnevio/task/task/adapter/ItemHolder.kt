package com.obnevio.task.task.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The row holder of FrequencyAdapter: the adapter reaches its views through itemView. */
class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
