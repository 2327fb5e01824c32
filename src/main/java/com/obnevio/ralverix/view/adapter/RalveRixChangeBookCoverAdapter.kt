package com.obnevio.ralverix.view.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.ralverix.bean.CoverDetailInfo
import imageload.AvatarLoader

/**
 * Lists cover choices in a RecyclerView and marks one as selected with a check image. The
 * selection starts as the row whose coverCode equals initialCoverCode, adopted the first time that
 * row is bound. A tap on a cover goes through onCoverClick, which moves the check and passes the
 * chosen CoverDetailInfo to onCoverSelected.
 */
class RalveRixChangeBookCoverAdapter(
    private val mContext: Activity,
    private val initialCoverCode: Int,
    private val data: ArrayList<CoverDetailInfo>,
    private val onCoverSelected: (CoverDetailInfo) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until the initial cover is bound or a cover is tapped; every bind compares its
     * coverCode with this value.
     */
    private var selectedCoverCode: Int? = null

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as RalveRixChangeBookCoverViewHolder
        val info = data[position]
        AvatarLoader.loadImage(
            viewHolder.coverImage,
            info.imageUrl.lightHigh,
            R.drawable.ralverix_cover_placeholder
        )
        if (selectedCoverCode == null && info.coverCode == initialCoverCode) {
            selectedCoverCode = info.coverCode
        }
        viewHolder.selectedImage.visibility =
            if (info.coverCode == selectedCoverCode) View.VISIBLE else View.GONE
        viewHolder.coverImage.setOnClickListener { onCoverClick(this, viewHolder, info, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RalveRixChangeBookCoverViewHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_change_book_cover, parent, false)
        )
    }

    companion object {
        /** A cover row's click: the cover becomes the selected one. */
        @JvmStatic
        fun onCoverClick(
            adapter: RalveRixChangeBookCoverAdapter,
            viewHolder: RalveRixChangeBookCoverViewHolder,
            info: CoverDetailInfo,
            view: View
        ) = with(adapter) {
            viewHolder.selectedImage.visibility = View.VISIBLE
            // The old index is found before selectedCoverCode changes, so the rebind that
            // notifyItemChanged schedules sees the new code and hides the old check. Example: with
            // codes [10, 20, 30] and 20 selected, a tap on 30 notifies index 1 while row 30 shows
            // its check at once.
            val index =
                data.indexOfFirst { covers -> covers.coverCode == selectedCoverCode }
            notifyItemChanged(index)
            selectedCoverCode = info.coverCode
            onCoverSelected(info)
        }
    }
}
