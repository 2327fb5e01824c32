/*
 * Reports a missing download to the callback as false with no file.
 */
package com.obnevio.peltelio.note.presenter

import java.io.File

internal class DownloadMissingCallback(
    private val onResult: (Boolean, File?) -> Unit,
) {

    fun execute() {
        onResult.invoke(false, null)
    }
}
