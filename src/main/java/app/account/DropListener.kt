package app.account

/**
 * Told of a drop on a view registered with [DragDropHelper.register]; returns whether it took the
 * dropped items.
 */
fun interface DropListener {
    fun onDrop(dropItems: List<DragDropHelper.DropItem>): Boolean
}
