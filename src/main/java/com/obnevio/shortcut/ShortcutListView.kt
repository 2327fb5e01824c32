/*
 * Display contract the fragment implements for a loaded shortcut list or the empty state.
 */
package com.obnevio.shortcut

interface ShortcutListView {
    fun showShortcuts(shortcutList: ArrayList<ShortcutItem>)
    fun showEmpty()
}
