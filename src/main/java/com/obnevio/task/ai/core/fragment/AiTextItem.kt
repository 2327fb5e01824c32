/*
 * Base result row with text, empty by default, and a selection flag that starts false; isParagraph
 * holds only for AiParagraphItem and its subclasses.
 */
package com.obnevio.task.ai.core.fragment

open class AiTextItem : AiSelectableItem {
    var text: String = ""
    private var selected = false
    override fun isSelected(): Boolean {
        return selected
    }
    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }
    override fun isParagraph(): Boolean {
        return this is AiParagraphItem
    }
}
