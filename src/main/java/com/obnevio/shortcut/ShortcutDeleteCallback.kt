/*
 * Completion listener for one shortcut deletion in a batch, dropping its item from the fragment's
 * lists and bumping a counter shared by every listener of that batch.
 */
package com.obnevio.shortcut

import com.evernote.util.ShortcutUtil
import kotlin.jvm.internal.Ref

class ShortcutDeleteCallback(
        private val fragment: ShortcutListFragment,
        private val item: ShortcutItem,
        private val counter: Ref.IntRef,
        private val list: ArrayList<ShortcutItem>) : ShortcutUtil.ShortcutsListener {

    // Leaves edit mode once every shortcut of the batch has been deleted.
    override fun onShortcutsChanged() {
        fragment.data.remove(item)
        fragment.selectedData.remove(item)
        counter.element++
        if (counter.element == list.size) {
            fragment.exitEditMode()
        }
    }

}
