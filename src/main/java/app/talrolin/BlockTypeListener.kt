package app.talrolin

/**
 * Told which block type the user picked in the block type toolbar for the block with blockId;
 * type is the block type's name as the editor knows it (for instance "h1" or "todolist").
 */
interface BlockTypeListener {
    fun onBlockTypeSelected(blockId: Int, type: String)
}
