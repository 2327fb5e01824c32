/*
 * Carries one progress value and received-byte count, forwarding both to the helper's progress
 * view.
 */
package com.obnevio.everreccard.helper

class UpdateProgressCoroutine2(
    private val helper: EverRecCardMergeCardHelper,
    private val progress: Int,
    private val receivedBytes: Long
) {
    
    /**
     * 更新进度
     */
    fun updateProgress() {
        helper.getProgressView().update(progress, receivedBytes)
    }
}
