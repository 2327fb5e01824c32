/*
 * Zooms items in on add and out on remove: the pre-add step shrinks the view to scale 0 and alpha
 * 0, and each animation runs toward the opposite end state over the add or remove duration.
 */
package com.evernote.widget.animator

import androidx.recyclerview.widget.RecyclerView

/**
 * A ItemAnimator that zooms in views when they appear on the screen.
 *
 */
open class ScaleInAnimator : BaseItemAnimator() {
    override fun preAnimateAddImpl(holder: RecyclerView.ViewHolder) {
        holder.itemView.scaleX = 0f
        holder.itemView.scaleY = 0f
        holder.itemView.alpha = 0f
    }

    override fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        // Passing the view's current interpolator keeps whatever interpolator is already set
        // rather than changing it.
        view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(addDuration).setInterpolator(view.animate().interpolator)
                .setListener(AddAnimatorListener(holder)).start()
    }

    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(removeDuration).setInterpolator(view.animate().interpolator)
                .setListener(RemoveAnimatorListener(holder)).start()
    }
}
