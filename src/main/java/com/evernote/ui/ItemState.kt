/*
 * The three click states of a list item: enabled, disabled, or clickable but not selectable.
 */
package com.evernote.ui

enum class ItemState {
    /**
     * 可点击
     */
    ENABLED,

    /**
     * 不可点击
     */
    DISABLED,

    /**
     * 可点击，但不可选中
     */
    ENABLED_NOT_SELECTABLE
}
