/*
 * Common contract for result rows whose selection can be read and changed.
 */
package com.obnevio.task.ai.core.fragment

interface AiSelectableItem {
    fun isSelected(): Boolean
    fun setSelected(isSelected: Boolean)
    fun isParagraph(): Boolean
}
