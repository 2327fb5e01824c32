/*
 * Handles the page info list reply. On success the JSON is parsed through a Single and handed to
 * PageInfoListConsumer, which resets and then syncs the pages. On failure the notebook is only
 * redrawn, and only when drawViewBitmap is set.
 */
package com.obnevio.ralverix.sync

import android.graphics.Bitmap
import com.obnevio.ralverix.presenter.RalveRixNotePresenter
import app.net.callback.ResponseHandler
import io.reactivex.Single

class PageSyncCallback(private val notebookGuid: String,
                       private val accountId: Int,
                       private val drawViewBitmap: Bitmap?) : ResponseHandler() {

    override fun onSuccess(code: Int, result: String?) {
        Single.create(PageInfoListSource(result))
            .subscribe(PageInfoListConsumer(notebookGuid, accountId, drawViewBitmap))
    }

    override fun onFailure(code: Int, message: String?) {
        drawViewBitmap?.apply {
            RalveRixNotePresenter(notebookGuid, accountId, null, drawViewBitmap, null, 0).start()
        }
    }
}
