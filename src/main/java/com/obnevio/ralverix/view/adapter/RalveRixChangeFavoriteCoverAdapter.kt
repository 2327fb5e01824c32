package com.obnevio.ralverix.view.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.ralverix.util.FavoriteCoverImage
import com.obnevio.ralverix.util.loadOriginCover

/**
 * Lists favorite cover images and marks one as selected, keyed by String id. Selection starts at
 * the row whose id equals curCover when that row is first bound. onCoverClicked shows the check on
 * the tapped row, schedules a rebind of the previously selected row, then records the new id and
 * reports it through onCoverSelected.
 */
class RalveRixChangeFavoriteCoverAdapter(
    private val mContext: Activity,
    private val curCover: String,
    private val data: ArrayList<FavoriteCoverImage>,
    private val onCoverSelected: (FavoriteCoverImage) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectedId: String? = null

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as RalveRixChangeFavoriteCoverViewHolder
        // This local shadows the data list field, which is why the right side uses this.data.
        val data = this.data[position]
        viewHolder.coverImage.loadOriginCover(
            data.id
        )
        // Adopting curCover only while selectedId is null keeps a later tap's choice from being
        // reset when that row scrolls back in.
        if (selectedId == null && data.id == curCover) {
            selectedId = data.id
        }
        viewHolder.checkedImage.visibility =
            if (data.id == selectedId) View.VISIBLE else View.GONE
        viewHolder.coverImage.setOnClickListener(RalveRixClickListener(this, viewHolder, data, 0))
    }

    companion object {
        /** A tap on a cover (RalveRixClickListener's type 0). */
        @JvmStatic
        fun onCoverClicked(
            adapter: RalveRixChangeFavoriteCoverAdapter,
            viewHolder: RalveRixChangeFavoriteCoverViewHolder,
            data: FavoriteCoverImage,
            view: View
        ) {
            viewHolder.checkedImage.visibility = View.VISIBLE
            // Looked up before selectedId changes so the notified row is the old one; if no row
            // matches, indexOfFirst gives -1.
            val index =
                adapter.data.indexOfFirst { covers -> covers.id == adapter.selectedId }
            adapter.notifyItemChanged(index)
            adapter.selectedId = data.id
            adapter.onCoverSelected(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RalveRixChangeFavoriteCoverViewHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_ralverix_favorite_cover, parent, false)
        )
    }
}
