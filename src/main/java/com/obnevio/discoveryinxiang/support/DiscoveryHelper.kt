package com.obnevio.discoveryinxiang.support

import android.content.IntentFilter
import com.evernote.Evernote
import com.obnevio.discoveryinxiang.exportnote.bean.ZYBookEntity
import com.obnevio.discoveryinxiang.exportnote.notebook.CreateZYNotebookReceiver

/**
 * Entry points of the discovery / reader-export feature.
 */
object DiscoveryHelper {

    private var receiver: CreateZYNotebookReceiver? = null

    /**
     * Called when the main screen starts: registers (once per process) the receiver that keeps the
     * reader-export notebook's guid in step when that notebook is uploaded.
     */
    @JvmStatic
    @Synchronized
    fun initSdk() {
        if (receiver != null) {
            return
        }
        val created = CreateZYNotebookReceiver()
        Evernote.getAppContext().registerReceiver(created, IntentFilter("com.obnevio.action.NOTEBOOK_UPLOADED"))
        receiver = created
    }

    /**
     * A book is empty when it is missing or has neither lines nor annotations to export.
     */
    @JvmStatic
    fun isEmptyBook(book: ZYBookEntity?): Boolean {
        return book == null || (book.lineList.isNullOrEmpty() && book.annotateList.isNullOrEmpty())
    }
}
