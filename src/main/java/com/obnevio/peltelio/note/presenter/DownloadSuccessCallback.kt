/*
 * Reports success to the callback, always passing true together with the given local resource
 * file.
 */
package com.obnevio.peltelio.note.presenter

import java.io.File

internal class DownloadSuccessCallback(
    private val onResult: (Boolean, File?) -> Unit,
    private val localResourceFile: File,
) {

    fun execute() {
        onResult.invoke(true, localResourceFile)
    }
}
