/*
 * Reports a downloaded file to the callback, marking success only when the view model finds the
 * file non-empty.
 */
package com.obnevio.peltelio.note.presenter

import java.io.File

internal class DownloadVerifyCallback(
    private val onResult: (Boolean, File?) -> Unit,
    private val viewModel: AiMediaNoteViewModel,
    private val downloadedFile: File,
) {

    fun execute() {
        onResult.invoke(viewModel.isFileNonEmpty(downloadedFile), downloadedFile)
    }
}
