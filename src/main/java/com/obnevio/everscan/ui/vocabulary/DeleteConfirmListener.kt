/*
 * Dialog button handler that closes the dialog first, then passes its bound VocabularyPro to the
 * adapter's listener through onDelete.
 */
package com.obnevio.everscan.ui.vocabulary

import android.content.DialogInterface
import com.obnevio.everscan.bean.VocabularyPro

internal class DeleteConfirmListener(
    private val adapter: VocabularyAdapter,
    private val pro: VocabularyPro
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, id: Int) {
        di.dismiss()
        adapter.listener.onDelete(pro)
    }
}
