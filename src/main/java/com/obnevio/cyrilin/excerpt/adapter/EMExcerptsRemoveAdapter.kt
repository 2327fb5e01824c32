/*
 * Lists excerpt models for removal, and each row shows a title, a cover and an action state. The
 * adapter keeps the list it was given and rewrites it in place in setExcerpts, so the caller's
 * list changes too. Each row root carries its model as a tag. The item view goes with the model's
 * actionState to UriConverters.bindActionViews, which also receives the click listener set through
 * setClickListener.
 */
package com.obnevio.cyrilin.excerpt.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.collect.UriConverters
import com.obnevio.R
import com.obnevio.databinding.LayoutCyrilinExcerptRemoveItemViewBinding
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel

class EMExcerptsRemoveAdapter(
        private val activity: Activity,
        private val excerpts: MutableList<EMExcerptItemModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var clickListener: View.OnClickListener? = null

    private val coverSize = lazy {
        activity.resources.getDimensionPixelSize(R.dimen.d_6)
    }
    private val inflater by lazy { LayoutInflater.from(activity) }

    fun setClickListener(listener: View.OnClickListener) {
        clickListener = listener
    }

    override fun getItemCount(): Int {
        return excerpts.size
    }

    /**
     * Routes the view into either the ImageView argument or the general view argument of
     * bindActionViews, and passes the state number on unchanged.
     */
    fun bindActionView(view: View, integer: Int?) {
        if (view is ImageView) {
            UriConverters.bindActionViews(null, view, clickListener, integer)
        } else {
            UriConverters.bindActionViews(view, null, clickListener, integer)
        }
    }

    /**
     * 覆盖已有数据
     */
    fun setExcerpts(newExcerptList: List<EMExcerptItemModel>) {
        // This check also covers the case where the caller passes this same list: clearing it
        // first would leave nothing to add back.
        if (newExcerptList == excerpts) {
            return
        }
        val oldLength = excerpts.size
        excerpts.clear()
        notifyItemRangeRemoved(0, oldLength)
        excerpts.addAll(newExcerptList)
        notifyItemRangeChanged(0, excerpts.size)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as EMExcerptRemoveItemHolder
        val binding = holder.binding
        val excerptModel = excerpts[position]
        binding.root.setTag(excerptModel)
        binding.root.setOnClickListener(null)
        binding.tvExcerptName.text = excerptModel.appData.title
        // A non-empty cover URL wins. With no cover, only the source "obnevio.marker.ssc" gets the
        // built-in logo, and in any other case the image view is left as it was.
        if (!TextUtils.isEmpty(excerptModel.appData.cover)) {
            UriConverters.loadRoundedImage(binding.ivExcerptCover, excerptModel.appData.cover, coverSize.value)
        } else if (TextUtils.equals(excerptModel.noteSource, "obnevio.marker.ssc")) {
            binding.ivExcerptCover.setImageResource(R.drawable.ic_logo_note_ssc)
        }
        binding.ivExcerptItemState.visibility = View.VISIBLE
        binding.ivExcerptItemState.tag = excerptModel
        bindActionView(holder.itemView, excerptModel.actionState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LayoutCyrilinExcerptRemoveItemViewBinding.inflate(inflater, parent, false)
        return EMExcerptRemoveItemHolder(binding)
    }

    class EMExcerptRemoveItemHolder(val binding: LayoutCyrilinExcerptRemoveItemViewBinding) :
            RecyclerView.ViewHolder(binding.root)
}
