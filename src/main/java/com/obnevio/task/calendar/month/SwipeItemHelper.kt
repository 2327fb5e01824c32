/*
 * Drives swipe gestures on the month list. It enables left and right swipes per row through
 * canSwipe, and while a row is dragged it picks the action the drag distance points to. It paints
 * a colored band and icon behind the row and reports that action with the row position when the
 * swipe completes. A right swipe offers only action 64, while a left swipe divides the row width
 * into slots among delete, unset category and set due time. Per-drag state (color, icon, action
 * and two availability bit masks) is shared by onChildDraw and onSwiped and cleared near the start
 * position, on release and after a swipe.
 */
package com.obnevio.task.calendar.month

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import logging3.Timber as Logger

/**
 * canSwipe gets a row position and one action bit and may be called on every drawn frame.
 * onSwipedCallback gets the position and the chosen action bit, which is 0 when none was chosen.
 */
class SwipeItemHelper(
    val context: Context,
    private val canSwipe: (Int, Int) -> Boolean,
    private val onSwipedCallback: (Int, Int) -> Unit,
) : ItemTouchHelper.Callback() {

    private val redColor: Int by lazy { ContextCompat.getColor(context, R.color.task_item_slide_dark_red) }
    private val grayColor: Int by lazy { ContextCompat.getColor(context, R.color.task_item_slide_gray) }
    private val greenColor: Int by lazy { ContextCompat.getColor(context, R.color.task_green) }
    private val lightBlueColor: Int by lazy { ContextCompat.getColor(context, R.color.task_item_slide_light_blue) }
    private val blueColor: Int by lazy { ContextCompat.getColor(context, R.color.task_item_slide_dark_blue) }

    private val finishIco: Drawable? by lazy { ContextCompat.getDrawable(context, R.drawable.task_item_finished) }
    private val unCategorizeIco: Drawable? by lazy { ContextCompat.getDrawable(context, R.drawable.task_item_slide_category_unset) }
    private val setDueTimeIco: Drawable? by lazy { ContextCompat.getDrawable(context, R.drawable.task_item_slide_due_time_setted) }
    private val deleteIco: Drawable? by lazy { ContextCompat.getDrawable(context, R.drawable.task_item_slidle_delete) }

    /**
     * Reading grayColor here resolves that lazy color as soon as the helper is constructed.
     */
    private var currentColor: Int = grayColor
    private val paint = Paint()

    private var pendingIcon: Drawable? = null
    /**
     * This is what onSwiped reports. It is overwritten when a new action is chosen and is
     * cleared when a right swipe cannot finish.
     */
    private var pendingAction: Int = 0

    /**
     * Bit masks over action values: handledFlags holds the actions canSwipe allowed, and
     * requestedFlags holds every action already asked about in this drag.
     */
    private var handledFlags = 0
    private var requestedFlags = 0

    private val iconMargin: Int by lazy {
        context.resources.getDimensionPixelSize(R.dimen.task_item_slide_margin)
    }

    // Whether the action is available; canSwipe is asked at most once per action until the flags are reset
    private fun tryMarkAction(position: Int, action: Int): Boolean {
        // An action allowed earlier needs no new query. One that was asked about but is missing
        // from handledFlags was refused, so it is not queried either.
        if (handledFlags and action == action) return true
        if (requestedFlags and action == action) return false

        return if (canSwipe(position, action)) {
            handledFlags = handledFlags or action

            true
        } else {
            false
        }.also {
            // Recorded for either answer, so a refusal is not asked again until the flags are
            // reset.
            requestedFlags = requestedFlags or action
        }
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Action 1 enables left and action 4 enables right. If neither is allowed the movement
        // flags are 0, so the row cannot be swiped.
        var directionFlag = if (canSwipe(viewHolder.bindingAdapterPosition, 1)) ItemTouchHelper.LEFT else 0
        if (canSwipe(viewHolder.bindingAdapterPosition, 4)) {
            directionFlag = directionFlag or ItemTouchHelper.RIGHT
        }
        return makeMovementFlags(0, directionFlag)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean,
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            runCatching {
                val p = viewHolder.bindingAdapterPosition
                val itemView = viewHolder.itemView
                val itemHeight = itemView.height
                val itemWidth = itemView.width
                val itemTop = itemView.top
                val itemLeft = itemView.left
                // 15% of the row width, the same fraction getSwipeThreshold returns; for a 900 px
                // row this is 135 px.
                val allowSwipe = (itemWidth * 0.15f)
                // Inside this band nothing is shown and both caches clear, so canSwipe is asked
                // again once the drag leaves the band. pendingAction is not cleared here.
                if (dX <= allowSwipe && dX >= -(itemWidth * 0.15f)) {
                    currentColor = grayColor
                    pendingIcon = null
                    handledFlags = 0
                    requestedFlags = 0
                }

                if (isCurrentlyActive) {
                    if (dX > 0.0f) {
                        // Green shows only past the threshold, but pendingAction becomes 64 at any
                        // right distance whenever that action is allowed.
                        currentColor = if (dX > allowSwipe) greenColor else grayColor
                        if (canSwipe(p, 64)) {
                            pendingIcon = finishIco
                            pendingAction = 64
                        } else {
                            pendingAction = 0
                        }
                    } else {
                        // Counts the available left actions, each queried at most once per drag
                        // through tryMarkAction.
                        var count = 0

                        if (tryMarkAction(p, 8)) count++ // delete
                        if (tryMarkAction(p, 32)) count++ // unset category
                        if (tryMarkAction(p, 16)) count++ // set due time

                        if (count in 1..3) {
                            val hasDelete = (handledFlags and 8) == 8
                            val hasUnsetCategory = (handledFlags and 32) == 32
                            val hasSetDueTime = (handledFlags and 16) == 16

                            // The drag distance is split into count equal slots. With 900 px and
                            // three actions, the first slot runs up to 300 px, the second from 300
                            // to 600 and the third beyond 600. With one action, split1 is the full
                            // width. A distance exactly on a boundary matches no branch and keeps
                            // the previous state.
                            val split1 = itemWidth / count
                            val split2 = itemWidth * 2 / count

                            val left = -dX
                            when {
                                left < split1 -> { // first slot
                                    // In the first slot the first available action wins: due time,
                                    // then unset category, then delete. Below the threshold the
                                    // row is gray, and the .also on the colored branch does not
                                    // run, so pendingAction keeps its previous value.
                                    val isUnderFullWidth = left < allowSwipe
                                    when {
                                        hasSetDueTime -> {
                                            currentColor = if (isUnderFullWidth) grayColor else blueColor.also {
                                                pendingAction = 16
                                            }
                                            pendingIcon = setDueTimeIco
                                        }
                                        hasUnsetCategory -> {
                                            currentColor = if (isUnderFullWidth) grayColor else lightBlueColor.also {
                                                pendingAction = 32
                                            }
                                            pendingIcon = unCategorizeIco
                                        }
                                        hasDelete -> {
                                            currentColor = if (isUnderFullWidth) grayColor else redColor.also {
                                                pendingAction = 8
                                            }
                                            pendingIcon = deleteIco
                                        }
                                    }
                                }
                                (left < split2 && left > split1) -> { // second slot
                                    // Unset category is preferred here. With only delete and due
                                    // time available (count 2 on a 900 px row), a 500 px drag
                                    // lands in this slot and selects delete.
                                    when {
                                        hasUnsetCategory -> {
                                            currentColor = lightBlueColor
                                            pendingIcon = unCategorizeIco
                                            pendingAction = 32
                                        }
                                        hasDelete -> {
                                            currentColor = redColor
                                            pendingIcon = deleteIco
                                            pendingAction = 8
                                        }
                                    }
                                }
                                // Only delete is offered this far. If it is unavailable, the
                                // previous color, icon and action remain.
                                left > split2 -> { // beyond the second slot
                                    when {
                                        hasDelete -> {
                                            currentColor = redColor
                                            pendingIcon = deleteIco
                                            pendingAction = 8
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // On release the caches clear while the row settles, but pendingAction is kept
                    // for onSwiped.
                    handledFlags = 0
                    requestedFlags = 0
                }

                paint.color = currentColor
                if (dX > 0) {
                    // A right swipe fills from the row's left edge up to x = dX. A left swipe
                    // fills the strip of width -dX at the row's right end.
                    c.drawRect(itemLeft.toFloat(), itemTop.toFloat(), dX, (itemTop + itemHeight).toFloat(), paint)
                } else {
                    c.drawRect(itemWidth + dX, itemTop.toFloat(), itemWidth.toFloat(), (itemTop + itemHeight).toFloat(), paint)
                }

                pendingIcon?.apply {
                    val iconWidth = intrinsicWidth
                    val iconHeight = intrinsicHeight

                    // The icon is centered vertically and kept inside the band. On a right swipe
                    // its right edge sits iconMargin before dX. On a left swipe its left edge sits
                    // iconMargin past itemWidth + dX.
                    val top = itemTop + itemHeight / 2
                    val startLeft = if (dX > 0) {
                        dX.toInt() - iconMargin - iconWidth
                    } else {
                        dX.toInt() + iconMargin + itemWidth
                    }
                    val startRight = startLeft + iconWidth

                    setBounds(startLeft, top - iconHeight / 2, startRight, top + iconHeight / 2)
                    draw(c)
                }
            }.onFailure {
                // Drawing failures are logged instead of propagating, and the superclass call
                // below still runs.
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "SwipeItemHelper onDraw error $it")
                }
            }
        }
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "SwipeItemHelper onChildDraw dX=$dX actionState=$actionState isCurrentlyActive=$isCurrentlyActive p=${viewHolder.bindingAdapterPosition}")
        }
        // The default callback translates the row by dX; the band and icon above are drawn before
        // it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    /**
     * Dragging to reorder is never accepted.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Reports the action chosen by the last frame that set one, or 0 if none was chosen. It
        // then resets the per-drag state for the next row.
        onSwipedCallback.invoke(viewHolder.bindingAdapterPosition, pendingAction)
        currentColor = grayColor
        pendingIcon = null
        handledFlags = 0
        requestedFlags = 0
    }

    /**
     * The same 15% fraction that onChildDraw uses for its gray band.
     */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = 0.15f
}
