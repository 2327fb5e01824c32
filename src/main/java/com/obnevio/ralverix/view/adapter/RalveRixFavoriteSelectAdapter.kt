/*
 * Lists favorites with cover, name and page count, and lets the user pick one. The chosen guid
 * lives in selectedGuid, which starts null and is seeded from initialGuid the first time that
 * favorite is bound. Binding then shows the select indicator only on the matching row. A row click
 * goes through onFavoriteItemClick, which updates the indicators and the selection and reports the
 * pick through onSelect.
 */
package com.obnevio.ralverix.view.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.ralverix.bean.FavoriteInfo
import com.obnevio.ralverix.util.loadThumbCover

class RalveRixFavoriteSelectAdapter(
    private val context: Activity,
    private val initialGuid: String?,
    private val favorites: List<FavoriteInfo>,
    private val onSelect: (FavoriteInfo) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until a row matching initialGuid is bound or a row is clicked. Once it is set,
     * initialGuid no longer affects which row is marked.
     */
    private var selectedGuid: String? = null

    override fun getItemCount() = favorites.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RalveRixFavoriteSelectViewHolder).let {
            val favorite = favorites[position]
            it.nameView.text = favorite.name
            it.countView.text = favorite.pageCount.toString()
            it.coverView.loadThumbCover(favorite.cover)
            if (selectedGuid == null && favorite.guid == initialGuid) {
                selectedGuid = initialGuid
            }
            it.selectIndicator.visibility =
                if (favorite.guid == selectedGuid) View.VISIBLE else View.GONE
            // The listener is set again on each bind, so it captures the favorite now at this
            // position.
            it.itemView.setOnClickListener { view -> onFavoriteItemClick(it, this, favorite, view) }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.list_item_favorite, parent, false)
        return RalveRixFavoriteSelectViewHolder(view)
    }

    companion object {
        @JvmStatic
        fun onFavoriteItemClick(
            holder: RalveRixFavoriteSelectViewHolder,
            adapter: RalveRixFavoriteSelectAdapter,
            favorite: FavoriteInfo,
            view: View
        ) {
            holder.selectIndicator.visibility = View.VISIBLE
            // Looks up the previously selected row before selectedGuid changes. The rebind
            // requested by notifyItemChanged runs on a later layout pass, after the new guid is
            // stored below, so that row then hides its indicator.
            val preselected = adapter.favorites.indexOfFirst {
                it.guid == adapter.selectedGuid
            }
            adapter.notifyItemChanged(preselected)
            adapter.selectedGuid = favorite.guid
            adapter.onSelect(favorite)
        }
    }
}
