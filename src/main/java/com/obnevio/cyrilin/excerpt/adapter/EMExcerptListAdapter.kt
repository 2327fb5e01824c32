/*
 * Lists excerpt notes behind a fixed new-excerpt entry at position 0, so every note sits one
 * adapter position after its index in excerptList. The new entry opens the new-excerpt screen,
 * counts the tap and sends a tracking event. Note rows show title, cover and an in-marker badge
 * from each EMExcerptItemModel and pass clicks and long clicks to listeners the caller sets, with
 * the note's list index stored in the row tag. While binding, the adapter hands FreshGuyTipHandler
 * anchor views for the new-entry tip and for notes whose source is "obnevio.marker.ssc" when the
 * handler says those tips should show, and showExcerptTips asks the handler to start them.
 * updateExcerptList replaces the whole list, while updateItemByAppData patches one note's title
 * and cover in place.
 */
package com.obnevio.cyrilin.excerpt.adapter

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.evernote.android.collect.UriConverters
import com.obnevio.R
import com.obnevio.databinding.LayoutCyrilinExcerptItemNewBinding
import com.obnevio.databinding.LayoutCyrilinExcerptItemViewBinding
import com.obnevio.cyrilin.excerpt.activity.EMNewExcerptEntranceActivity
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel
import com.obnevio.cyrilin.home.FreshGuyTipHandler
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.cyrilin.utils.CyriLinTrackHelper

import logging3.Timber as Logger

class EMExcerptListAdapter(val activity: Activity, mExcerptList: MutableList<EMExcerptItemModel>) :
    RecyclerView.Adapter<EMExcerptListAdapter.EMExcerptItemHolder>() {

    /**
     * Null until setOnItemClickListener is called; rows bound before that keep a null listener
     * until they are rebound.
     */
    private var itemClickListener: View.OnClickListener ?= null

    private var itemLongClickListener: View.OnLongClickListener?= null

    private val tag = "EMExcerptListAdapter"
    private val viewTypeExcerpt = 1

    private val mInflate: LayoutInflater by lazy {
        LayoutInflater.from(activity)
    }

    /**
     * Steps run in order: the activity starts, clickCount rises by one, then a tracking action
     * built with this adapter is sent.
     */
    private val newEntranceClickListener: View.OnClickListener = View.OnClickListener {
        val context = activity
        context.startActivity(Intent(context, EMNewExcerptEntranceActivity::class.java))
        clickCount++
        CyriLinTrackHelper.track(AddBooksTrackAction(this))
    }

    private val coverSize by lazy {
        activity.resources.getDimensionPixelSize(R.dimen.d_6)
    }

    private val homeTipHelper: FreshGuyTipHandler by lazy {
        FreshGuyTipHandler()
    }

    /**
     * The same list object the caller passed in, so updateExcerptList and updateItemByAppData also
     * change the caller's list.
     */
    val excerptList = mExcerptList

    /**
     * Counts taps on the new entry for the life of this adapter; nothing here resets it.
     */
    internal var clickCount = 0

    override fun getItemCount(): Int {
        // Plus one for the new entry, which shows even when there are no notes.
        return excerptList.size +1
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 is the new entry; every other position is a note row.
        if(position == 0){
            return 0
        }
        return viewTypeExcerpt
    }

    fun setOnItemClickListener(listener: View.OnClickListener){
        this.itemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: View.OnLongClickListener){
        this.itemLongClickListener = listener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EMExcerptItemHolder {
        val binding: ViewBinding = if (viewType == 0) {
            LayoutCyrilinExcerptItemNewBinding.inflate(mInflate, parent, false)
        } else {
            LayoutCyrilinExcerptItemViewBinding.inflate(mInflate, parent, false)
        }
        return EMExcerptItemHolder(binding)
    }

    override fun onBindViewHolder(holder: EMExcerptItemHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == 0) {
            holder.itemBinding.root.setOnClickListener(newEntranceClickListener)
            //new tips
            if(homeTipHelper.shouldShowExcerptNew(activity)){
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER: $tag handleShowExcerptNew pending show New Excerpt tip")
                }
                val viewBinding = holder.itemBinding
                if(viewBinding is LayoutCyrilinExcerptItemNewBinding){
                    homeTipHelper.setAnchorNew(viewBinding.tvExcerptName)
                }
            }
        } else if (viewType == viewTypeExcerpt) {
            // Example: adapter position 3 maps to excerptList[2].
            val excerptPosition = position - 1
            val binding = holder.itemBinding
            if (binding is LayoutCyrilinExcerptItemViewBinding) {
                val item = excerptList[excerptPosition]
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER: $tag bindExcerptNormalView position=${excerptPosition}, item=${item}")
                }
                // The tag holds the list index rather than the model, so click listeners must look
                // the note up in excerptList themselves.
                binding.root.tag = excerptPosition
                binding.root.setOnClickListener(itemClickListener)
                binding.root.setOnLongClickListener(itemLongClickListener)
                binding.tvExcerptName.text = item.appData.title
                // A non-empty cover URI wins; otherwise only notes from the "obnevio.marker.ssc"
                // source get the logo, and other notes without a cover leave the image view
                // untouched.
                if (!TextUtils.isEmpty(item.appData.cover)) {
                    UriConverters.loadRoundedImage(binding.ivExcerptCover, item.appData.cover, coverSize)
                } else if (TextUtils.equals(item.noteSource, "obnevio.marker.ssc")) {
                    binding.ivExcerptCover.setImageResource(R.drawable.ic_logo_note_ssc)
                }
                binding.ivInMarker.visibility = if (item.inMarker) View.VISIBLE else View.GONE
                if(TextUtils.equals(item.noteSource, "obnevio.marker.ssc") && homeTipHelper.shouldShowSsc(activity)){
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "EVER_MARKER: $tag handleShowSSCTip pending show ssc tip")
                    }
                    homeTipHelper.setAnchorSsc(binding.tvExcerptName)
                }
            }
        }
    }

    class EMExcerptItemHolder(val itemBinding: ViewBinding) : RecyclerView.ViewHolder(itemBinding.root)

    fun showExcerptTips(){
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $tag startShowTips")
        }
        homeTipHelper.startShowTips()
    }

    fun updateExcerptList(newExcerptList:  MutableList<EMExcerptItemModel>) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $tag updateData newExcerptList=${newExcerptList}")
        }
        // List equality compares elements, so passing the current list or an equal one does
        // nothing.
        if (newExcerptList != excerptList) {
            val size = excerptList.size
            excerptList.clear()
            // Ranges start at 1 so the new entry at position 0 is never reported as removed or
            // inserted; example: 4 old notes are removed as positions 1 to 4.
            notifyItemRangeRemoved(1, size)
            excerptList.addAll(newExcerptList)
            notifyItemRangeInserted(1, excerptList.size)
        }
    }

    fun updateItemByAppData(guid: String, appData: CyriLinAppData){
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $tag updateItemByAppData guid=${guid}")
        }
        // Only the first note with a matching guid is updated; its appData is changed in place, so
        // any other holder of that model sees the new title and cover.
        for((index, item) in excerptList.withIndex()){
            if(TextUtils.equals(item.guid, guid)){
                val itemAppData = item.appData
                itemAppData.title = appData.title
                itemAppData.cover = appData.cover
                // adapter position is shifted by the leading "new excerpt" entry
                notifyItemChanged(index + 1)
                break
            }
        }
    }

    companion object {
        /** The "new excerpt" entry's click: opens the new excerpt screen, as the entry's own listener does. */
        @JvmStatic
        fun onNewExcerptClick(adapter: EMExcerptListAdapter, view: View) = adapter.newEntranceClickListener.onClick(view)
    }
}
