/*
 * Refreshes the given library list fragment after an upload, whether it succeeded or failed,
 * ignoring the result and any error.
 */
package com.obnevio.library

import com.obnevio.library.types.UploadResult

class LibraryRefreshCallback(private val fragment: LibraryListFragment) : ResponseCallback {

    override fun onResponse(responseType: UploadResult) {
        fragment.refresh()
    }

    override fun onError(responseType: UploadResult, error: Throwable?) {
        fragment.refresh()
    }

}
