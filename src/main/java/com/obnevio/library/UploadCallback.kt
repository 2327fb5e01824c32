/*
 * Upload result callback that reloads the library's materials after every outcome. On errors it
 * also logs the result and shows a network hint when the host is unknown.
 */
package com.obnevio.library

import com.evernote.util.ToastUtils
import com.obnevio.R
import logging3.Timber as Logger
import com.obnevio.library.types.UploadResult

class UploadCallback(
        private val fragment: MyLibraryFragment
) : ResultCallback {

    override fun onSuccess(responseType: UploadResult) {
        MyLibraryFragment.reloadMaterials(fragment)
    }

    override fun onError(responseType: UploadResult, e: Throwable?) {
        // The loggability check comes first, so the message string is built only when it will
        // actually be logged.
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "uploadMaterial responseType = $responseType, error = ${e?.message}")
        }

        MyLibraryFragment.reloadMaterials(fragment)

        // Only UNKNOWN_HOST gets a toast; other errors just reload silently.
        if (responseType == UploadResult.UNKNOWN_HOST) {
            ToastUtils.show(R.string.library_network_error_tips)
        }
    }
}
