/*
 * Lists tidy-up results, each with a title, a summary or an error, and a tip-off button, followed
 * by an optional loading footer. getItemCount adds one slot when showFooter is set.
 * getItemViewType marks the slot at index types.size as type 2, and onCreateViewHolder inflates
 * the loading layout for it. Result rows switch between summary and error on the item's success
 * flag.
 */
package com.obnevio.ai.rec.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.obnevio.R
import com.obnevio.ai.rec.model.RecAiTidyUpResult

import ui.clicklisteners.AiTidyUpClickListener

class RecAiTidyupAdapter(private val types: ArrayList<RecAiTidyUpResult>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When true, the loading footer matches the parent height; otherwise it wraps its content. It
     * is read only on bind.
     */
    var fullScreen = false
    /**
     * Toggling this changes the item count, so the adapter must be notified afterwards.
     */
    var showFooter = true

    class TidyupVH(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val title: TextView = rootView.findViewById(R.id.tv_title)
        val content: TextView = rootView.findViewById(R.id.tv_content)
        val error: TextView = rootView.findViewById(R.id.tv_error)
        val tipOff: ImageView = rootView.findViewById(R.id.iv_tip_off)
    }

    class LoadingVH(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val container: LinearLayoutCompat = rootView.findViewById(R.id.progress_bar_container)
        val progressBar: LottieAnimationView = rootView.findViewById(R.id.progress_bar)
    }

    override fun getItemCount(): Int {
        return if (showFooter) types.size + 1 else types.size
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 results and the footer on, positions 0 to 2 are rows and position 3 is the
        // loader. With the footer off, no position reaches types.size.
        return if (position == types.size) 2 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1)
            TidyupVH(LayoutInflater.from(parent.context).inflate(R.layout.item_rec_ai_tidyup, parent, false))
        else
            LoadingVH(LayoutInflater.from(parent.context).inflate(R.layout.loading_rec_ai, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TidyupVH) {
            with(holder) {
                val item = types[position]
                title.setText(item.type.nameRes)
                error.visibility = if (item.success) View.GONE else View.VISIBLE
                content.visibility = if (item.success) View.VISIBLE else View.GONE
                content.text = item.result?.summary ?: ""
                tipOff.visibility = if (item.success) View.VISIBLE else View.GONE
                // A new listener is created on each bind with the current item, so a recycled view
                // never acts on a stale result.
                tipOff.setOnClickListener(AiTidyUpClickListener(this@RecAiTidyupAdapter, item))
            }
        } else if (holder is LoadingVH) {
            with(holder) {
                container.updateLayoutParams<RecyclerView.LayoutParams> {
                    width = -1
                    // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
                    height = if (fullScreen) -1 else -2
                }
                // Skipping when the animation is already running avoids restarting the loop on
                // every rebind.
                if (!progressBar.isAnimating) {
                    progressBar.repeatMode = LottieDrawable.RESTART
                    progressBar.repeatCount = Int.MAX_VALUE
                    progressBar.playAnimation()
                }
                container.visibility = View.VISIBLE
            }
        }
    }
}
