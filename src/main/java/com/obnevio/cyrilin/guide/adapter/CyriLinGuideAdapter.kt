/*
 * Shows guide items as images loaded with Glide, and a tap opens the item's link in a web page.
 * While binding, each row's root view stores its position as its tag. Every root shares one
 * ToolbarClickHandler built with this adapter. onItemClick takes the adapter and the tapped view,
 * reads the tag to find the item, starts WebActivity's promo intent and tracks picks_click with a
 * running count. setItems replaces the contents of the list passed in, so that list is cleared and
 * refilled in place.
 */
package com.obnevio.cyrilin.guide.adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evernote.ui.ToolbarClickHandler
import com.evernote.ui.WebActivity
import com.evernote.util.TabletUtils
import com.obnevio.R
import com.obnevio.databinding.LayoutCyrilinGuideItemViewBinding
import com.obnevio.cyrilin.guide.model.CyriLinGuideItemModel
import com.obnevio.cyrilin.utils.CyriLinTrackHelper
import logging3.Timber as Logger

class CyriLinGuideAdapter constructor(
    val activity: Activity,
    val items: MutableList<CyriLinGuideItemModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater by lazy { LayoutInflater.from(activity) }
    private var clickCount = 0

    companion object {
        @JvmStatic
        fun onItemClick(adapter: CyriLinGuideAdapter, view: View) {
            val tag = view.tag
            if (tag is Int) {
                val p: Int = tag
                val it = view.context
                if (it != null) {
                    try {
                        val itemModel =
                            adapter.items[p]
                        if (Logger.isLoggable(4, null)
                        ) Logger.log(4, null, null, "EVER_MARKER: CyriLinGuideAdapter onItemClick pos=" + p + ", link=" + itemModel.itemLink)
                        val intent: Intent = WebActivity.createPromoIntent(
                            it, Uri.parse(
                                itemModel.itemLink
                            )
                            , null
                        )
                        it.startActivity(intent)
                        // The count goes up only after startActivity returns, so the label counts
                        // opened links: the third one is tracked as "3".
                        adapter.clickCount++
                        CyriLinTrackHelper
                            .track {
                                action = "picks_click"
                                label = adapter.clickCount.toString()
                            }
                    } catch (e: Exception) {
                        if (Logger.isLoggable(6, null)) Logger.log(
                            6,
                            null,
                            e,
                            "EVER_MARKER: CyriLinGuideAdapter itemClick exception"
                        )
                    }
                }
            }
        }
    }

    /**
     * One listener instance serves every row. Rows are told apart by the position tag set in
     * onBindViewHolder.
     */
    private val itemClickListener: View.OnClickListener = ToolbarClickHandler(this, 5)
    /**
     * Tablets use cropGlideOptions and other devices use plainGlideOptions. The two options share
     * the same placeholder and cache settings and differ only in centerCrop() versus dontTransform().
     */
    private val cropGlideOptions: RequestOptions by lazy {
        // The memory cache is skipped and only the source data is cached on disk, so each bind
        // decodes the image again from the disk copy.
        RequestOptions().placeholder(R.drawable.ic_ralverix_guide_default)
            .error(R.drawable.ic_ralverix_guide_default)
            .centerCrop()
            .skipMemoryCache(true)
            .diskCacheStrategy(
                DiskCacheStrategy.DATA
            )
    }
    private val plainGlideOptions: RequestOptions by lazy {
        RequestOptions().placeholder(R.drawable.ic_ralverix_guide_default)
            .error(R.drawable.ic_ralverix_guide_default)
            .dontTransform()
            .skipMemoryCache(true)
            .diskCacheStrategy(
                DiskCacheStrategy.DATA
            )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class CyriLinGuideHolder(val binding: LayoutCyrilinGuideItemViewBinding) :
        RecyclerView.ViewHolder(binding.root)

    fun setItems(guideItems: List<CyriLinGuideItemModel>) {
        /**
         * Passing the adapter's own list does nothing. Without this check, clear() would also
         * empty the source and nothing would be added back.
         */
        if (guideItems === items) {
            return
        }
        /**
         * The old size is taken before clear() so that every old row is reported as removed. For
         * example, with 3 old and 5 new items, rows 0 to 2 are removed and then rows 0 to 4 are
         * inserted.
         */
        val lastItemSize = items.size
        items.clear()
        notifyItemRangeRemoved(0, lastItemSize)
        items.addAll(guideItems)
        notifyItemRangeInserted(0, items.size)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as CyriLinGuideHolder
        val binding = viewHolder.binding
        val item = items[position]
        // onItemClick reads this tag to find the item, so it is set on every bind, recycled views
        // included.
        binding.root.tag = position
        // Tablets get center-cropped images, and other devices show the image untransformed.
        if (TabletUtils.isTablet()) {
            Glide.with(binding.itemImage)
                .load(item.imageUrl)
                .apply(cropGlideOptions)
                .into(binding.itemImage)
        } else {
            Glide.with(binding.itemImage)
                .load(item.imageUrl)
                .apply(plainGlideOptions)
                .into(binding.itemImage)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each new root gets the shared click listener once here, so binding never sets it again.
        val binding = LayoutCyrilinGuideItemViewBinding.inflate(inflater, parent, false)
        binding.root.setOnClickListener(itemClickListener)
        return CyriLinGuideHolder(
            binding
        )
    }

}
