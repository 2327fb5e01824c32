/*
 * Draws the footer row of a paged list from the Paging library's current LoadState. The row shows
 * a progress bar with a loading tip, an end-of-list tip or an error tip. Both callbacks write a
 * debug log line tagged with the class name when that priority is loggable. By default,
 * LoadStateAdapter shows this row only while loading or on an error.
 */
package com.obnevio.cyrilin.excerpt.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.databinding.LayoutCyrilinFooterViewBinding
import coupon.error.CouponEmptyException as CouponException
import coupon.error.EndOfPagingException
import logging3.Timber as AppLogger
import app.longimage.paint.StringHelper

class FooterLoadAdapter(private val activity: Activity) : LoadStateAdapter<RecyclerView.ViewHolder>() {
    private val tag = "FooterLoadAdapter"
    private val inflater by lazy { LayoutInflater.from(activity) }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, loadState: LoadState) {
        holder as FooterLoadHolder
        // debug-level (priority 3) log
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(
                3, null, null,
                StringBuilder("app_router")
                    .append(
                        StringHelper.appendCharToBuilder("EVER_MARKER:", ' ').append(tag)
                            .append(" onBindViewHolder loadState=").append(loadState).toString()
                    ).toString()
            )
        }
        when (loadState) {
            is LoadState.Loading -> {
                holder.binding.tipText.setText(R.string.txt_tip_loading_more)
                holder.binding.progressBar.visibility = View.VISIBLE
            }
            is LoadState.NotLoading -> {
                // Only the progress bar is hidden here, and the tip text keeps whatever an earlier
                // bind set.
                holder.binding.progressBar.visibility = View.GONE
            }
            is LoadState.Error -> {
                // An EndOfPagingException means the last page was reached, so the no-more tip is
                // shown. A CouponException leaves the text unchanged, and any other error shows
                // the load-error tip. For example, Error(EndOfPagingException()) gives
                // txt_tip_no_more and a hidden progress bar.
                if (loadState.error is EndOfPagingException) {
                    holder.binding.tipText.setText(R.string.txt_tip_no_more)
                } else if (loadState.error !is CouponException) {
                    holder.binding.tipText.setText(R.string.txt_tip_load_error)
                }
                holder.binding.progressBar.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): RecyclerView.ViewHolder {
        // debug-level (priority 3) log
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(
                3, null, null,
                StringBuilder("app_router")
                    .append(
                        StringHelper.appendCharToBuilder("EVER_MARKER:", ' ').append(tag)
                            .append(" onCreateViewHolder loadState=").append(loadState).toString()
                    ).toString()
            )
        }
        val binding = LayoutCyrilinFooterViewBinding.inflate(inflater, parent, false)
        return FooterLoadHolder(binding)
    }

    inner class FooterLoadHolder(val binding: LayoutCyrilinFooterViewBinding) :
        RecyclerView.ViewHolder(binding.root)
}
