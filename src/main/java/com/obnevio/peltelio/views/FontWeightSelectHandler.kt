/*
 * Handles a pick in the font-weight list by moving the single check mark to the chosen row and
 * refreshing the adapter. It then reports the entry's block type through the view's callback and
 * applies it to the dispatcher: H1 to H3 become headings, and T clears the heading.
 */
package com.obnevio.peltelio.views

import com.obnevio.note.composer.richtext.editor.TextBlockType

internal class FontWeightSelectHandler(
    private val view: FontWeightView,
    private val entry: Map.Entry<Int, TextBlockType>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // Unchecking every item first leaves the indexed row as the only checked one.
        view.weightItems.forEach { item ->
            item.isChecked = false
        }
        view.weightItems[index].isChecked = true
        view.weightAdapter?.notifyDataSetChanged()
        // The branch follows the entry's block type, not the clicked index, so the index only
        // moves the check mark; other block types change nothing beyond it.
        when (entry.value) {
            TextBlockType.H1 -> {
                view.callback?.invoke("insert_block_title_1")
                view.dispatcherProvider?.dispatcher?.setHeading(entry.value)
            }
            TextBlockType.H2 -> {
                view.callback?.invoke("insert_block_title_2")
                view.dispatcherProvider?.dispatcher?.setHeading(entry.value)
            }
            TextBlockType.H3 -> {
                view.callback?.invoke("insert_block_title_3")
                view.dispatcherProvider?.dispatcher?.setHeading(entry.value)
            }
            TextBlockType.T -> {
                view.callback?.invoke("insert_block_text")
                view.dispatcherProvider?.dispatcher?.clearHeading()
            }
            else -> {}
        }
    }
}
