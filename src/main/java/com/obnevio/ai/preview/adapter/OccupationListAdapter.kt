/*
 * Shows a fixed array of strings as a selectable list, highlighting the row at selectedPosition.
 * Each row's root view carries its position as a tag and shares one click listener, so the
 * listener can tell from the view which row was tapped.
 */
package com.obnevio.ai.preview.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.databinding.LayoutSimpleTextItemViewBinding

class OccupationListAdapter(
    val activity: Activity,
    private val items: Array<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflaterProvider = lazy {
        LayoutInflater.from(activity)
    }

    /**
     * -1 means no row is highlighted. Setting it does not redraw rows, so the caller has to notify
     * the adapter.
     */
    var selectedPosition = -1

    var clickListener: View.OnClickListener? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates OccupationItemHolder.
        val viewHolder = (holder as OccupationItemHolder)
        val binding = viewHolder.binding
        binding.root.tag = position
        binding.root.setOnClickListener(clickListener)
        val itemStr = items[position]
        binding.itemContent.text = itemStr
        // Both branches set the color and the background, since recycled views keep whatever the
        // last bound row gave them.
        if (position == selectedPosition) {
            binding.itemContent.setTextColor(
                activity.resources.getColor(
                    R.color.c_5e65ff
                )
            )
            binding.itemContent.setBackgroundResource(R.drawable.bg_ebedf4_corner_3)
        } else {
            binding.itemContent.setTextColor(
                activity.resources.getColor(
                    R.color.yxcommon_day_000000
                )
            )
            binding.itemContent.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding =
            LayoutSimpleTextItemViewBinding.inflate(inflaterProvider.value, parent, false)
        return OccupationItemHolder(binding)
    }

    class OccupationItemHolder(val binding: LayoutSimpleTextItemViewBinding) :
        RecyclerView.ViewHolder(binding.root)
}
