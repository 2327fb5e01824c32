/*
 * Positive-button handler for a delete dialog: it closes the dialog first, then passes the
 * captured item to the adapter's listener to delete.
 */
package com.obnevio.everscan.ui.search

import android.content.DialogInterface
import com.obnevio.everscan.bean.VocabularyPro

internal class DeleteConfirmListener(
    private val adapter: VocabularySearchAdapter,
    private val item: VocabularyPro
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        adapter.listener.delete(item)
    }
}
