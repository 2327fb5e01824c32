/*
 * Binds a list of ScanType values to tab rows in a RecyclerView. It colors the selected row and
 * reports taps to a listener by position.
 */
package com.evernote.android.multishotcamera.magic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.R

class ScanTypeAdapter(private val scanTypes: List<ScanType>) :
    RecyclerView.Adapter<ScanTypeAdapter.ViewHolder>() {

    /**
     * Optional; taps do nothing while it is unset.
     */
    private var onClickListener: OnClickListener? = null
    /**
     * Row 0 is selected until setSelectPosition is called.
     */
    private var currentSelectPosition: Int = 0

    override fun getItemCount(): Int = scanTypes.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A title id of 0, as in ScanType.EMPTY, keeps the row's space but hides it.
        if (scanTypes[position].titleId == 0) {
            holder.itemView.visibility = View.INVISIBLE
        } else {
            holder.itemView.visibility = View.VISIBLE
            holder.tvScanType.setText(scanTypes[position].titleId)
            // The selected row is white and the others use the translucent color.
            if (currentSelectPosition == position) {
                holder.tvScanType.setTextColor(holder.itemView.context.resources.getColor(R.color.amsc_solid_white))
            } else {
                holder.tvScanType.setTextColor(holder.itemView.context.resources.getColor(R.color.amsc_4DFFFFFF))
            }
        }

        // Reports the position captured when this row was bound.
        holder.itemView.setOnClickListener {
            onClickListener?.onItemClick(position)
        }
    }

    fun setOnClickListener(listener: OnClickListener) {
        this.onClickListener = listener
    }

    /**
     * Only stores the position. Rows change color when rebound, so the adapter must be notified
     * afterwards for the new selection to show.
     */
    fun setSelectPosition(position: Int) {
        currentSelectPosition = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.amsc_item_scan_type, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvScanType: TextView = itemView.findViewById(R.id.tv_scan_type)
    }

    interface OnClickListener {
        fun onItemClick(position: Int)
    }

    companion object {
        /**
         * A click on the row at [position] (PositionAdapterClickListener, action 0): tells the
         * adapter's listener, if one is set.
         */
        @JvmStatic
        fun dispatchItemClick(adapter: ScanTypeAdapter, position: Int, view: View) {
            adapter.onClickListener?.onItemClick(position)
        }
    }
}
