/*
 * Supports drag-only reordering in a RecyclerView through ItemTouchHelper and leaves each
 * per-position decision to a MoveListener. getMovementFlags asks the listener whether a position
 * can be dragged and, when it can, records that position in draggedPosition. clearView reports
 * onDragFinished only if a position was recorded, then resets it. While a drag is active and
 * setDragEnabled(true) has been called, onChildDrawOver dims the item and draws a rounded shadow
 * around it, reusing lazily created Path, Rect and RectF objects.
 */
package com.obnevio.task.matrix.helper

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import androidx.core.os.BuildCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.helper.CommonUtils
import com.evernote.Evernote
import com.obnevio.R

class ItemMoveHelperCallback constructor(
        private val callback: MoveListener? = null
) : ItemTouchHelper.Callback() {

    /**
     * The shadow layer has a 30px blur, no offset and a color taken from a resource; the Paint is
     * built on first use.
     */
    private val shadowPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            setShadowLayer(30F,
                    0F,
                    0F,
                    Evernote.getInstance().resources.getColor(R.color.evertime_color_cecedb_50))
        }
    }

    /**
     * A 10dp corner radius converted to pixels; the clip path and the shadow rectangle both use
     * it.
     */
    private val cornerRadius by lazy {
        CommonUtils.dpToPx(Evernote.getInstance(), 10F)*1.0F
    }
    /**
     * clipPath, clipRectF and clipRect are reused on every draw frame; only drawShadow writes
     * them, and it resets them each time.
     */
    private val clipPath by lazy { Path() }

    private val clipRectF by lazy { RectF() }

    private val clipRect by lazy { Rect() }

    /**
     * Holds NO_POSITION unless getMovementFlags allowed a drag; clearView reads it and resets it.
     */
    private var draggedPosition = RecyclerView.NO_POSITION

    /**
     * Draws a rounded shadow around the dragged item, leaving the item's own area clipped out.
     */
    private fun drawShadow(canvas: Canvas,
                           viewHolder: RecyclerView.ViewHolder,
                           dX: Float,
                           dY: Float) {
        val itemView = viewHolder.itemView

        // The bounds come from the layout position plus the measured size, and the drag offset is
        // added afterwards, e.g. left 0, top 100, 300x80, dX 10, dY -20 gives (10, 80, 310, 160).
        val top = itemView.top
        val left = itemView.left
        val bottom = itemView.top + itemView.measuredHeight
        val right = itemView.left + itemView.measuredWidth

        clipRect[left, top, right] = bottom
        clipRect.offset(dX.toInt(), dY.toInt())

        clipRectF.set(clipRect)

        clipPath.reset()
        clipPath.addRoundRect(clipRectF, cornerRadius, cornerRadius, Path.Direction.CCW)

        // Clips out the item's rounded area so the shadow shows only outside the card. API 26+
        // uses clipOutPath, while older versions use the DIFFERENCE region op.
        canvas.apply {
            save()
            if (BuildCompat.isAtLeastO()) {
                canvas.clipOutPath(clipPath)
            } else {
                canvas.clipPath(clipPath, Region.Op.DIFFERENCE)
            }
        }

        // The rectangle grows by 20px on each side, e.g. (10, 80, 310, 160) becomes (-10, 60, 330,
        // 180), so the shadow reaches past the card; restore then removes the clip.
        shadowPaint.color = Color.TRANSPARENT
        clipRect.inset(-20, -20)
        clipRectF.set(clipRect)
        canvas.drawRoundRect(clipRectF, cornerRadius, cornerRadius, shadowPaint)
        canvas.restore()
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Reports only drags that getMovementFlags permitted for a position.
        if (draggedPosition != RecyclerView.NO_POSITION) {
            callback?.onDragFinished()
        }
        draggedPosition = RecyclerView.NO_POSITION
    }

    /**
     * This flag gates only the dimming and shadow drawing in onChildDrawOver; whether an item can
     * be dragged depends on the listener alone.
     */
    internal var dragEnabled: Boolean = false

    fun setDragEnabled(b: Boolean) {
        dragEnabled = b
    }

    override fun getMovementFlags(recyclerView: RecyclerView,
                                  viewHolder: RecyclerView.ViewHolder): Int {
        // With no listener, or when canDrag is false, the drag flags are 0, so the item cannot
        // move. Swipe flags are always 0.
        val position = viewHolder.absoluteAdapterPosition
        val dragFlags = let {
            if (callback?.canDrag(position) == true) {
                val flags = callback.getDragFlags(position)
                draggedPosition = position
                return@let flags
            }
            0
        }
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0)
    }

    /**
     * Without a listener, long-press dragging stays off.
     */
    override fun isLongPressDragEnabled(): Boolean = callback?.isLongPressEnabled() ?: false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun onChildDrawOver(canvas: Canvas,
                                 recyclerView: RecyclerView,
                                 viewHolder: RecyclerView.ViewHolder?,
                                 dX: Float,
                                 dY: Float,
                                 actionState: Int,
                                 isCurrentlyActive: Boolean) {
        super.onChildDrawOver(canvas,
                recyclerView,
                viewHolder,
                dX,
                dY,
                actionState,
                isCurrentlyActive)
        if (!dragEnabled) return
        // Any exception thrown while drawing is swallowed, so a failed shadow draw does not abort
        // the frame. Once the drag stops being active, the alpha goes back to 1.
        runCatching {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
                viewHolder?.itemView?.alpha = 0.9F
                viewHolder?.apply {
                    drawShadow(canvas, this, dX, dY)
                }
            } else {
                canvas.drawColor(Color.TRANSPARENT)
                viewHolder?.itemView?.alpha = 1F
            }
        }
    }

    /**
     * The listener's result decides whether ItemTouchHelper treats the move as done; with no
     * listener it returns false.
     */
    override fun onMove(recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean =
            callback?.onItemMove(viewHolder.absoluteAdapterPosition,
                    target.absoluteAdapterPosition) ?: false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

    /**
     * Positions passed to these methods are absolute adapter positions.
     */
    interface MoveListener {

        fun getDragFlags(position: Int): Int

        fun canDrag(position: Int): Boolean

        fun onItemMove(form: Int, to: Int): Boolean

        fun isLongPressEnabled(): Boolean

        fun onDragFinished()

    }

    /**
     * Allows dragging every position in all four directions, with long-press on; subclasses still
     * supply onItemMove and onDragFinished.
     */
    abstract class DefaultMoveListener : MoveListener {

        override fun getDragFlags(position: Int): Int {
            return ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        }

        override fun canDrag(position: Int) = true

        override fun isLongPressEnabled() = true

    }
}
