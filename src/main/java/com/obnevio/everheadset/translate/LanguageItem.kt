/*
 * Base for picker entries: a display-name string resource and a selection flag, initially true.
 */
package com.obnevio.everheadset.translate

abstract class LanguageItem {
    abstract val textResId: Int

    private var selected: Boolean = true
    var isSelected: Boolean
        get() = selected
        set(value) {
            this.selected = value
        }
}
