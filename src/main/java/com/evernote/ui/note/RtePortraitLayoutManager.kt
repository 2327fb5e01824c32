/*
 * Lays out at most four item views in a horizontal row with a step of itemWidth - 15, and animates
 * an item growing in at the front or shrinking out. startAnimation stores the operation and
 * position and runs a one-second linear ValueAnimator. Each frame stores animationProgress and
 * requests a layout, and onLayoutChildren rebuilds every child from that progress. At the
 * animator's end value the LayoutCallback is told and a resting NONE layout follows. Index 3
 * always sits in the third slot and is hidden at rest.
 */
package com.evernote.ui.note

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.util.ViewUtil
import logging3.Timber as LogUtil

class RtePortraitLayoutManager(
    context: Context
) : LinearLayoutManager(context) {

    /**
     * Both sides are 27dp in pixels; at 81px the slot step is 81 - 15 = 66px, which the examples
     * below use.
     */
    private var itemWidth = ViewUtil.dpToPixels(context, 27f)
    private var itemHeight = ViewUtil.dpToPixels(context, 27f)
    /**
     * Picks the layoutItems branch; any value besides EXPAND or COLLAPSE gets the resting layout.
     */
    private var operationType = RteUiOperation.NONE

    /**
     * Goes from 0 to 1 when expanding and from 1 to 0 when collapsing; it is reset to 1 once a
     * collapse ends.
     */
    private var animationProgress = 0f
    private var animatingPosition = 0

    private var callback: LayoutCallback? = null

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State?) {
        try {
            // A null state throws at state!!, and the catch logs it before any view is recycled;
            // pre-layout passes are skipped.
            if (state!!.itemCount == 0 || state.isPreLayout) {
                return
            }
            // Every pass recycles all children and lays them out again, which is how each
            // animation frame takes effect.
            removeAndRecycleAllViews(recycler)
            layoutItems(recycler)
        } catch (e: Exception) {
            if (LogUtil.isLoggable(6, null)) {
                LogUtil.log(6, null, e, "【RtePortraitLayoutManager】【onLayoutChildren】error: ")
            }
        }
    }

    private fun layoutItems(
        recycler: RecyclerView.Recycler
    ) {
        // itemCount 2 lays out two views and never reaches the index-3 branches; itemCount 9 lays
        // out only indices 0 to 3.
        val visibleCount = if (itemCount <= 4) {
            itemCount
        } else {
            4
        }
        // Neighbouring items overlap by 15px; only the first four items are laid out.
        when (operationType) {
            // Collapse: items before animatingPosition stay put, the item at it shrinks and fades,
            // later items slide one slot left, and index 3 fades in at the third slot.
            RteUiOperation.COLLAPSE -> {
                for (i in 0 until visibleCount) {
                    val view = recycler.getViewForPosition(i)
                    addView(view)
                    measureChild(view)
                    when {
                        i < animatingPosition -> {
                            val left = (itemWidth - 15) * i
                            layoutDecoratedWithMargins(
                                view,
                                left,
                                0,
                                left + itemWidth,
                                itemHeight
                            )
                            resetViewTransform(view)
                        }
                        i == animatingPosition -> {
                            val left = (itemWidth - 15) * i
                            layoutDecoratedWithMargins(
                                view,
                                left,
                                0,
                                left + itemWidth,
                                itemHeight
                            )
                            view.alpha = animationProgress
                            view.scaleX = animationProgress
                            view.scaleY = animationProgress
                        }
                        // Checked after the animatingPosition case. It is placed at step * 2 with
                        // alpha 1 - progress, so at progress 0 it fully shows in the slot index 2
                        // vacates.
                        i == 3 -> {
                            val changedWidth = itemWidth - 15
                            val left = (changedWidth) * (i - 1)
                            layoutDecoratedWithMargins(
                                view,
                                left,
                                0,
                                left + itemWidth,
                                itemHeight
                            )
                            view.alpha = 1f - animationProgress
                            view.scaleX = 1f - animationProgress
                            view.scaleY = 1f - animationProgress
                        }
                        else -> {
                            val changedWidth = itemWidth - 15
                            // Slides from slot i to slot i - 1: with step 66, i = 2 and progress
                            // 0.5, left = 132 - 33 = 99, and at progress 0 it is 66.
                            val left = changedWidth * i - (1 - animationProgress) * changedWidth
                            layoutDecoratedWithMargins(
                                view,
                                left.toInt(),
                                0,
                                (left + itemWidth).toInt(),
                                itemHeight
                            )
                            resetViewTransform(view)
                        }
                    }
                }
            }
            // Expand: index 0 grows in at the left, indices 1 and 2 slide one slot right, and
            // index 3 fades out at the third slot; animatingPosition is unused here.
            RteUiOperation.EXPAND -> {
                for (i in 0 until visibleCount) {
                    val view = recycler.getViewForPosition(i)
                    addView(view)
                    measureChild(view)
                    when {
                        i == 0 -> {
                            // Replaces the exact size from measureChild with a scaled one: at
                            // progress 0.5 and 81px it measures 40 by 40 and is laid out from 0 to
                            // 40 across.
                            view.measure(
                                makeMeasureSpec((itemWidth * animationProgress).toInt(), EXACTLY),
                                makeMeasureSpec((itemHeight * animationProgress).toInt(), EXACTLY)
                            )
                            val left = itemWidth * i
                            layoutDecoratedWithMargins(
                                view,
                                left,
                                0,
                                (left + itemWidth * animationProgress).toInt(),
                                itemHeight
                            )
                            view.alpha = animationProgress
                            view.scaleX = animationProgress
                            view.scaleY = animationProgress
                        }
                        i != 3 -> {
                            val changedWidth = itemWidth - 15
                            // Moves from slot i - 1 to slot i: with step 66, i = 2 and progress
                            // 0.25, left = 16 + 66 = 82.
                            val left = (animationProgress * changedWidth).toInt() + (i - 1) * changedWidth
                            layoutDecoratedWithMargins(
                                view,
                                left,
                                0,
                                left + itemWidth,
                                itemHeight
                            )
                            resetViewTransform(view)
                        }
                        else -> {
                            // Stays at the third slot, fading out as 1 - progress while index 2
                            // slides onto that slot.
                            val left = (itemWidth - 15) * (i - 1)
                            layoutDecoratedWithMargins(
                                view,
                                left,
                                0,
                                left + itemWidth,
                                itemHeight
                            )
                            val alpha = animationProgress
                            view.alpha = 1f - alpha
                            view.scaleX = 1f - alpha
                            view.scaleY = 1f - alpha
                        }
                    }
                }
            }
            else -> {
                // Resting layout: at step 66 indices 0 to 2 get lefts of 0, 66 and 132, and index
                // 3 is hidden at the third slot with alpha and scale 0.
                for (i in 0 until visibleCount) {
                    val view = recycler.getViewForPosition(i)
                    addView(view)
                    measureChild(view)
                    if (i == 0) {
                        val left = itemWidth * i
                        layoutDecoratedWithMargins(
                            view,
                            left,
                            0,
                            left + itemWidth,
                            itemHeight
                        )
                        resetViewTransform(view)
                    } else if (i == 3) {
                        val changedWidth = itemWidth - 15
                        val left = changedWidth * (i - 1)
                        layoutDecoratedWithMargins(
                            view,
                            left,
                            0,
                            left + itemWidth,
                            itemHeight
                        )
                        view.alpha = 0f
                        view.scaleX = 0f
                        view.scaleY = 0f
                    } else {
                        val changedWidth = itemWidth - 15
                        val left = changedWidth * i
                        layoutDecoratedWithMargins(
                            view,
                            left,
                            0,
                            left + itemWidth,
                            itemHeight
                        )
                        resetViewTransform(view)
                    }
                }
            }
        }
    }

    private fun measureChild(view: View) {
        view.measure(
            makeMeasureSpec(itemWidth, EXACTLY),
            makeMeasureSpec(itemHeight, EXACTLY)
        )
    }

    override fun canScrollHorizontally(): Boolean = false

    /**
     * Needed because recycled views can still carry the alpha and scale of an earlier animation
     * frame.
     */
    private fun resetViewTransform(view: View) {
        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f
    }

    /**
     * NONE starts no animator and requests no layout, so the caller must trigger one, as
     * DismissAndRefreshRunnable does through notifyDataSetChanged.
     */
    fun startAnimation(
        operation: RteUiOperation,
        position: Int
    ) {
        operationType = operation
        animatingPosition = position
        when (operation) {
            RteUiOperation.EXPAND -> {
                ValueAnimator.ofFloat(0f, 1f).apply {
                    interpolator = LinearInterpolator()
                    addUpdateListener { onExpandUpdate(this@RtePortraitLayoutManager, this) }
                    duration = 1000
                }.start()
            }
            RteUiOperation.COLLAPSE -> {
                ValueAnimator.ofFloat(1f, 0f).apply {
                    interpolator = LinearInterpolator()
                    addUpdateListener { onCollapseUpdate(this@RtePortraitLayoutManager, this) }
                    duration = 1000
                }.start()
            }
            else -> {
                Unit
            }
        }
    }

    fun setCallback(callback: LayoutCallback?) {
        this.callback = callback
    }

    companion object {
        private fun onExpandUpdate(
            manager: RtePortraitLayoutManager,
            animator: ValueAnimator
        ) {
            manager.animationProgress = animator.animatedValue as Float
            manager.requestLayout()
            // Relies on the final frame giving exactly 1f; only then does onExpanded fire and the
            // resting layout return.
            if (manager.animationProgress == 1f) {
                manager.callback?.onExpanded()
                manager.operationType = RteUiOperation.NONE
                manager.requestLayout()
            }
        }

        private fun onCollapseUpdate(
            manager: RtePortraitLayoutManager,
            animator: ValueAnimator
        ) {
            manager.animationProgress = animator.animatedValue as Float
            manager.requestLayout()
            // At exactly 0f the callback removes the item at animatingPosition, then progress
            // returns to 1 and the operation to NONE, so the next layout is at rest.
            if (manager.animationProgress == 0f) {
                manager.callback?.remove(manager.animatingPosition)
                manager.animationProgress = 1f
                manager.operationType = RteUiOperation.NONE
                manager.requestLayout()
            }
        }
    }

    interface LayoutCallback {
        fun remove(position: Int)
        fun onExpanded()
    }
}
