/*
 * RecyclerView adapter with one row per list entry, counting null entries too. Each row is
 * inflated from the connected-guide item layout. Binding only casts the holder and sets no data,
 * so every row shows the layout as inflated.
 */
package com.obnevio.cyrilin.guide.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.cyrilin.guide.model.CyriLinGuideItemModel

class CyriLinConnectedGuideAdapter constructor(
    private val activity: Activity,
    private val items: List<CyriLinGuideItemModel?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    class CyriLinGuideHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        /**
         * The cast holds because onCreateViewHolder only creates CyriLinGuideHolder.
         */
        val viewHolder = holder as CyriLinGuideHolder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because RecyclerView attaches the view itself.
        val view = LayoutInflater.from(activity)
            .inflate(
                R.layout.layout_cyrilin_connected_guide_item_view_temp,
                parent, false
            )
        val viewHolder = CyriLinGuideHolder(
            view
        )

        return viewHolder
    }

}
