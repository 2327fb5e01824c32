/*
 * Shows search results from a NoteListCursor in a RecyclerView, one row per cursor position. Each
 * bind reads the note id from column 0 and looks up that note's app data for the current account
 * to load a rounded cover. It then fills the text fields from columns 1, 30 and 2. The cursor can
 * be swapped through setDataSource, which resets the old one before the new one is shown. Row
 * clicks go to one shared listener, which finds the row through the position tag on the root view.
 */
package com.obnevio.cyrilin.excerpt.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.collect.UriConverters
import com.evernote.ui.helper.NoteListCursor
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.databinding.LayoutCyrilinExcerptSearchItemViewBinding
import app.cyrilin.CyriLinRepository

class EMExcerptSearchResultAdapter(initialData: NoteListCursor, private val activity: Activity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The JVM names keep the generated accessors from clashing with the explicit getDataSource and
     * setDataSource methods below.
     */
    @get:JvmName("dataSourceValue") @set:JvmName("dataSourceValue")
    var dataSource: NoteListCursor = initialData
    private val coverSize = lazy {
        activity.resources.getDimensionPixelSize(R.dimen.d_8)
    }
    @set:JvmName("clickListenerValue")
    var clickListener: View.OnClickListener? = null
    fun getDataSource(): NoteListCursor {
        return dataSource
    }

    private val inflater by lazy { LayoutInflater.from(activity) }

    fun clearResults() {
        dataSource.reset()
    }

    fun setClickListener(listener: View.OnClickListener) {
        clickListener = listener
    }

    override fun getItemCount(): Int {
        return dataSource.count
    }

    fun setDataSource(newDataSource: NoteListCursor) {
        // Passing the cursor already in use returns early, so that cursor is not reset while it is
        // still being shown.
        if (dataSource == newDataSource) {
            return
        }
        // This count is taken before the swap, because itemCount reads the cursor that is about to
        // be replaced.
        val oldLength = itemCount
        dataSource.reset()
        notifyItemRangeRemoved(0, oldLength)
        dataSource = newDataSource
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SearchResultViewHolder
        val binding = holder.binding
        val noteIdStr = dataSource.getString(position, 0)
        binding.root.setTag(position)
        binding.root.setOnClickListener(clickListener)
        val account = AccountUtils.accountManager().account
        val appData = with(CyriLinRepository) { account.getNoteAppData(noteIdStr, false) }
        UriConverters.loadRoundedImage(binding.ivCoverExcerpt, appData.cover, coverSize.value)
        binding.tvSearchDetail.text = dataSource.getString(position, 1)
        binding.tvSearchTitle.text = dataSource.getString(position, 30)
        binding.tvSearchSubtitle.text = dataSource.getDateString(position, 2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LayoutCyrilinExcerptSearchItemViewBinding.inflate(inflater, parent, false)
        return SearchResultViewHolder(binding)
    }

    class SearchResultViewHolder(val binding: LayoutCyrilinExcerptSearchItemViewBinding) :
        RecyclerView.ViewHolder(binding.root)
}
