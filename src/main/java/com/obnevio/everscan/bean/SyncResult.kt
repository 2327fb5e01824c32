/*
 * Tracks synced and total counts for excerpts, vocabulary and recordings, and derives per-category
 * and overall completion flags from them. A category counts as needing sync only when its total is
 * above zero. It counts as complete when its synced count equals its total. All flags are computed
 * on each read, so the counters must be filled before any flag is read.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep

/**
 * 同步结果
 *
 */
@Keep
class SyncResult {
    var excerptSyncedCount = 0
    var totalExcerptCount = 0

    var vocabularySyncedCount = 0
    var totalVocabularyCount = 0

    var recordingSyncedCount = 0
    var totalRecordingCount = 0

    //a. 摘录
    val excerptSynced: Boolean
        get() = excerptSyncedCount > 0

    /**
     * The check is equality only, so 0 of 0 reads as complete and any mismatch, in either
     * direction, reads as incomplete; the recording and vocabulary checks follow the same rule.
     */
    val isExcerptSyncComplete: Boolean
        get() = excerptSyncedCount == totalExcerptCount

    val isAnyExcerptSyncNeedSync: Boolean
        get() = totalExcerptCount > 0

    //b. 录音
    val recordingSynced: Boolean
        get() = recordingSyncedCount > 0

    val isRecordingSyncComplete: Boolean
        get() = recordingSyncedCount == totalRecordingCount

    val isAnyRecordingNeedSync: Boolean
        get() = totalRecordingCount > 0

    //c. 词汇
    val vocabularySynced: Boolean
        get() = vocabularySyncedCount > 0

    val isVocabularySyncComplete: Boolean
        get() = vocabularySyncedCount == totalVocabularyCount

    val isAnyVocabularyNeedSync: Boolean
        get() = totalVocabularyCount > 0

    val isAnythingNeedSync: Boolean
        get() = this.isAnyVocabularyNeedSync || this.isAnyExcerptSyncNeedSync || this.isAnyRecordingNeedSync
    /**
     * 是否同步完成：
     * 1. 都不需要同步 = 已完成同步
     * 2. 需要同步的，全部都同步完成
     */
    val isSyncCompleted: Boolean
        get() {
            // Example: 3 of 3 excerpts, 0 of 0 vocabulary and 1 of 2 recordings pass the first two
            // checks and return false at the recording check. A category with a total of zero is
            // skipped, so all-zero counts return true.
            if (isAnyExcerptSyncNeedSync && !isExcerptSyncComplete) {
                return false
            }
            if (isAnyVocabularyNeedSync && !isVocabularySyncComplete) {
                return false
            }
            if (isAnyRecordingNeedSync && !isRecordingSyncComplete) {
                return false
            }
            return true
        }

    override fun toString(): String {
        val builder = StringBuilder("SyncResult(")
        builder.append("{excerptSyncedCount=").append(excerptSyncedCount).append(
                ",totalExcerptCount=").append(totalExcerptCount).append("}")
        builder.append(" {vocabularySyncedCount=").append(vocabularySyncedCount).append(
                ",totalVocabularyCount=").append(totalVocabularyCount).append("}")
        builder.append(" {recordingSyncedCount=").append(recordingSyncedCount).append(
                ",totalRecordingCount=").append(totalRecordingCount).append("}")
        builder.append(" )")
        return builder.toString()
    }
}
