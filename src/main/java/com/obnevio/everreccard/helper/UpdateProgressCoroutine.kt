/*
 * Pushes one progress snapshot to the card view: percent, bytes received and current file index
 * out of total files, with its cancel action calling the helper's cancelSync.
 */
package com.obnevio.everreccard.helper

internal class UpdateProgressCoroutine(
    private val helper: EverRecCardHomeCardHelper,
    private val progress: Int,
    private val receivedBytes: Long,
    private val currentFileIndex: Int,
    private val totalFiles: Int
) {
    fun run() {
        helper.getCardView().showProgressCard(
            progress = progress,
            transferredBytes = receivedBytes,
            filesCount = currentFileIndex,
            totalFilesCount = totalFiles,
            onCancel = { helper.cancelSync() }
        )
    }
}
