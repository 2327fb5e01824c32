/*
 * Lists excerpt models for syncing, and each row shows a title, a cover, an in-marker badge and a
 * sync state. setExcerpts replaces the backing list in place and reports the change as a removal
 * followed by an insertion. Rows carry their position as a tag on the root and on the state view,
 * so a click handler can index back into excerpts. updateSyncState hands the item view and the
 * click listener to UriConverters.bindActionViews, then chooses between a state icon and a synced
 * text.
 */
package com.obnevio.cyrilin.excerpt.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.collect.UriConverters
import com.obnevio.R
import com.obnevio.databinding.LayoutCyrilinExcerptSyncItemViewBinding
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel

class EMExcerptsSyncAdapter(
    private val activity: Activity,
    @get:JvmName("excerptsValue") val excerpts: MutableList<EMExcerptItemModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var clickListener: View.OnClickListener? = null

    private val coverSize = lazy {
        activity.resources.getDimensionPixelSize(R.dimen.d_6)
    }
    private val inflater by lazy { LayoutInflater.from(activity) }

    fun getExcerpts(): List<EMExcerptItemModel> = excerpts

    fun setClickListener(listener: View.OnClickListener) {
        clickListener = listener
    }

    override fun getItemCount(): Int {
        return excerpts.size
    }

    /**
     * For a view that is not an ImageView, the two state views are looked up inside it, and either
     * may be missing, hence the null-safe calls. States 1 and 6 show the text and make the icon
     * INVISIBLE, so it keeps its space. Any other value, null included, shows the icon and removes
     * the text from the layout.
     */
    fun updateSyncState(view: View, integer: Int?) {
        if (view is ImageView) {
            UriConverters.bindActionViews(null, view, clickListener, integer)
        } else {
            UriConverters.bindActionViews(view, null, clickListener, integer)
            //同步状态
            val ivExcerptSyncedState: ImageView? =
                view.findViewById(R.id.iv_excerpt_item_state)
            val tvExcerptSyncedState: TextView? =
                view.findViewById(R.id.tv_excerpt_synced_state)
            if (integer == 1 || integer == 6) {
                ivExcerptSyncedState?.visibility = View.INVISIBLE
                tvExcerptSyncedState?.visibility = View.VISIBLE
            } else {
                ivExcerptSyncedState?.visibility = View.VISIBLE
                tvExcerptSyncedState?.visibility = View.GONE
            }
        }
    }

    /**
     * 覆盖已有数据
     */
    fun setExcerpts(newExcerptList: List<EMExcerptItemModel>) {
        // Returns early for an equal list, and also for this same list, which clear would
        // otherwise empty before addAll runs.
        if (newExcerptList == excerpts) {
            return
        }
        val oldLength = excerpts.size
        excerpts.clear()
        notifyItemRangeRemoved(0, oldLength)
        excerpts.addAll(newExcerptList)
        notifyItemRangeInserted(0, excerpts.size)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as EMSyncExcerptItemHolder
        val binding = holder.binding
        val excerptModel = excerpts[position]
        binding.root.setTag(position)
        binding.root.setOnClickListener(null)
        binding.excerptName.text = excerptModel.appData.title
        if (!TextUtils.isEmpty(excerptModel.appData.cover)) {
            UriConverters.loadRoundedImage(binding.ivExcerptCover, excerptModel.appData.cover, coverSize.value)
        } else if (TextUtils.equals(excerptModel.noteSource, "obnevio.marker.ssc")) {
            binding.ivExcerptCover.setImageResource(R.drawable.ic_logo_note_ssc)
        }
        binding.excerptItemState.visibility = View.VISIBLE
        binding.excerptItemState.tag = position
        updateSyncState(holder.itemView, excerptModel.actionState)
        binding.inMarker.visibility = if (!excerptModel.inMarker) View.GONE else View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LayoutCyrilinExcerptSyncItemViewBinding.inflate(inflater, parent, false)
        return EMSyncExcerptItemHolder(binding)
    }

    class EMSyncExcerptItemHolder(val binding: LayoutCyrilinExcerptSyncItemViewBinding) :
        RecyclerView.ViewHolder(binding.root)
}
