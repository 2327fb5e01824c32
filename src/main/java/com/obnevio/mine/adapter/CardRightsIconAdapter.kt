/*
 * Shows card rights as image icons in a RecyclerView and passes a tapped item to an optional click
 * callback. Each row's root view is an ImageView whose image comes from the item's bgRes.
 */
package com.obnevio.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import app.rights.BaseUi

class CardRightsIconAdapter(
    private val context: Context?,
    private val dataList: List<BaseUi>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Can be set or replaced at any time; clicks while it is null do nothing.
     */
    var itemClickListener: ((BaseUi) -> Unit)? = null

    class IconViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as IconViewHolder
        val cardRight = dataList[position]
        holder.itemView.run {
            // The cast requires the root of the item layout to be an ImageView; otherwise binding
            // throws.
            this as ImageView
            setImageResource(cardRight.bgRes)
            setOnClickListener {
                // The position captured when the row is bound is used to look up the item at click
                // time.
                itemClickListener?.let { it(dataList[position]) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_card_bottom_rights,
            parent,
            false
        )
        return IconViewHolder(view)
    }
}
