/*
 * Sync callback for the preview screen: on success it turns library selection mode on and finishes
 * the activity, and errors are ignored.
 */
package com.obnevio.library

import com.obnevio.library.types.UploadResult
import app.library.ui.LibraryUtils

class MaterialPreviewCallback(
        private val fragment: MaterialPreviewFragment
) : SyncCallback {

    override fun onSuccess(responseType: UploadResult) {
        LibraryUtils.setSelectionMode(true)
        fragment.finishActivity()
    }

    override fun onError(responseType: UploadResult, e: Throwable) = Unit
}
