/*
 * Shows paged ThirdPartyMaterial items in a RecyclerView using item_water_fall rows. Each row is
 * bound through MaterialViewHolder.bindTo with the shared click listener. The DIFF_CALLBACK
 * compares items by id for identity and by equals for content, to decide what to rebind.
 */
package com.obnevio.library

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.ImageView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ViewUtils
import com.obnevio.R
import com.obnevio.library.bean.ThirdPartyMaterial

class MaterialAdapter(private val clickListener: ThirdPartyMaterialListener) :
    PagedListAdapter<ThirdPartyMaterial, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as MaterialViewHolder).apply {
            // getItem returns null for placeholders not yet loaded, and those rows are left
            // unbound.
            item?.let {
                bindTo(it, clickListener)
            }
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ThirdPartyMaterial>() {
            override fun areItemsTheSame(old: ThirdPartyMaterial, new: ThirdPartyMaterial): Boolean =
                old.id == new.id

            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldConcert: ThirdPartyMaterial, newConcert: ThirdPartyMaterial): Boolean =
                oldConcert == newConcert
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = ViewUtils.inflateLayout(parent, "parent", R.layout.item_water_fall, parent, false)
        // The non-null assertion throws if the inflated layout lacks an R.id.image view.
        return MaterialViewHolder(layout,layout.findViewById<ImageView>(R.id.image)!!)
    }
}
