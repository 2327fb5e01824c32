/*
 * Renders the paging footer for each load state. While loading, it shows a spinning icon with
 * loading text. On error, it hides the spinner and shows an end-of-list message for a
 * NoMoreItemsException or a failure message for any other error. One shared animator moves to
 * whichever holder is bound as loading and is cancelled on error or when its current holder is
 * recycled.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.main.activity.ContentMarginHost
import paging.NoMoreItemsException

class ChannelFooterAdapter : LoadStateAdapter<ChannelFooterAdapter.FooterViewHolder>() {
  var marginHost: ContentMarginHost? = null

  /**
   * A single animator is shared by all binds. It is created on the first Loading bind and rotates
   * the spinner of the holder most recently bound in the Loading state.
   */
  private var loadingAnimator: ObjectAnimator? = null

  override fun onBindViewHolder(holder: FooterViewHolder, loadState: LoadState) {
    // When a margin host is set, it adjusts the footer's margin on every bind, whatever the state.
    marginHost?.updateContentViewMargin(holder.itemView)
    // A NotLoading state changes nothing, so the text and spinner stay as the previous bind left
    // them.
    when (loadState) {
      is LoadState.Loading -> {
        holder.descText.setText(R.string.ever_hub_loading)
        holder.loadingSpinner.visibility = View.VISIBLE
        if (loadingAnimator == null) {
          loadingAnimator =
            ObjectAnimator.ofFloat(holder.loadingSpinner, View.ROTATION, 0f, 360f).apply {
              // One full turn per second, repeated until it is cancelled.
              repeatCount = ValueAnimator.INFINITE
              duration = 1000
            }
        }
        // Retargeting on every Loading bind moves the shared rotation to this holder's spinner,
        // even when the animator was built for an earlier holder.
        loadingAnimator?.setTarget(holder.loadingSpinner)
        loadingAnimator?.start()
      }
      is LoadState.Error -> {
        holder.loadingSpinner.visibility = View.GONE
        if ((loadState.error as? Exception) is NoMoreItemsException) {
          holder.descText.setText(R.string.ever_hub_no_more)
        } else {
          holder.descText.setText(R.string.notefeeds_pull_error)
        }
        loadingAnimator?.cancel()
      }
      is LoadState.NotLoading -> {
      }
    }
  }

  override fun onViewRecycled(holder: FooterViewHolder) {
    super.onViewRecycled(holder)
    // Only the animator's current target is stopped, so recycling an older footer does not halt
    // the spinner of a newer one.
    if (loadingAnimator?.target === holder.loadingSpinner) {
      loadingAnimator?.cancel()
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): FooterViewHolder {
    return FooterViewHolder(
      LayoutInflater.from(parent.context).inflate(
        R.layout.note_feeds_btm_desc,
        parent,
        false
      )
    )
  }

  class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val descText: TextView = view.findViewById(R.id.desc)
    val loadingSpinner: ImageView = view.findViewById(R.id.loading_spinner)
  }
}
