/*
 * Plain holder for a gift icon row; it keeps no view references.
 */
package com.obnevio.mine.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GiftIconViewHolder(view: View): RecyclerView.ViewHolder(view)
