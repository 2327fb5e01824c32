package com.obnevio.task.matrix

import com.obnevio.task.matrix.helper.ItemMoveHelperCallback
import com.obnevio.task.matrix.helper.trackEvent

/**
 * Move callback for quadrant items. Swaps items while dragging and saves the order when the drag finishes.
 */
internal class QuadrantMoveCallback(
    private val fragment: MatrixFragment
) : ItemMoveHelperCallback.DefaultMoveListener() {

    /**
     * -1 means no move since the last drop; a drop without moves tracks "0".
     */
    private var lastMovedPosition = -1

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Data is swapped before notifyItemMoved so the adapter's items match the move animation.
        fragment.adapter.setItems(fragment.viewModel.swapQuadrants(fromPosition, toPosition))
        fragment.adapter.notifyItemMoved(fromPosition, toPosition)
        lastMovedPosition = toPosition
        return true
    }

    /**
     * Saved once per drag, not per move. Dropping at position 2 tracks "3".
     */
    override fun onDragFinished() {
        fragment.viewModel.saveTaskSetting(null)
        trackEvent("priority", "quadrant_drag", "${lastMovedPosition + 1}")
        lastMovedPosition = -1
    }
}
