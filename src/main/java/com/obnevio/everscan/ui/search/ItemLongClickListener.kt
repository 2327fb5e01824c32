/*
 * Long-pressing a result opens the adapter's delete dialog for that item, and returning true
 * consumes the press.
 */
package com.obnevio.everscan.ui.search

import android.view.View
import com.obnevio.everscan.bean.VocabularyPro

internal class ItemLongClickListener(
    private val adapter: VocabularySearchAdapter,
    private val item: VocabularyPro
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        adapter.showDeleteDialog(item)
        return true
    }
}
