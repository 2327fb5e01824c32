/*
 * Holds the review widget's shared state in a companion object: an in-memory card list, plus a
 * current index and user id persisted in a multi-process MMKV store. Because the list does not
 * survive process death, reading currentIndex refills it from NoteReviewCache when it is empty.
 * getCurrentGuid and getProgressText both go through that getter, so either can trigger the
 * reload. resetPending is kept only in memory.
 */
package com.obnevio.noteReview.vm

import com.evernote.util.AccountUtils
import com.tencent.mmkv.MMKV
import com.obnevio.noteReview.model.WidgetData
import kotlinx.coroutines.sync.Mutex
import logging3.Timber as Logger

class ReviewWidgetState {

    companion object {
        /**
         * A plain mutable list with no locking here, so callers must coordinate their writes.
         */
        val reviewList = mutableListOf<WidgetData>()

        /**
         * Exposed through getReadingMutex; nothing in this object locks it.
         */
        private val readingMutex = Mutex()

        /**
         * Reads 0 when no id has been stored.
         */
        val currentUserId: Int
            get() = getMmkv().decodeInt("widget_user_id_key", 0)

        fun setCurrentUserId(id: Int) {
            getMmkv().encode("widget_user_id_key", id)
        }

        /**
         * Persists index 0 and clears the pending flag; the card list itself is left untouched.
         */
        fun reset() {
            currentIndex = 0
            resetPending = false
        }

        var currentIndex: Int
            get() {
                val index = getMmkv().decodeInt("widget_review_index", 0)
                // The refill uses the logged-in account's user id, not currentUserId, and any
                // exception leaves the list empty.
                if (reviewList.isEmpty()) {
                    // 当进程杀掉时，会丢失 reviewList，这里中断配置到广播的时机，先手动拉取一次
                    try {
                        val userId = AccountUtils.accountManager().account.userId
                        val cachedData = NoteReviewCache.getInstance(userId).getCachedData()
                        if (cachedData != null) {
                            reviewList.addAll(cachedData)
                        }
                    } catch (e: Exception) {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "get current user id failed")
                        }
                    }
                }
                // An empty list reports index 0 even if a larger index is stored.
                return if (reviewList.size == 0) 0 else index
            }
            set(index) {
                getMmkv().encode(
                    "widget_review_index",
                    index
                )
            }

        fun getProgressText(): String {
            // The denominator is one less than the list size: index 2 with six cards gives "3/5".
            return "${currentIndex + 1}/${reviewList.size - 1}"
        }

        fun getCurrentGuid(): String {
            if (reviewList.isEmpty()) return ""
            val index = currentIndex
            // An out-of-range stored index gives an empty string.
            return reviewList.getOrNull(index)?.guid ?: ""
        }

        val reviewList2: List<WidgetData>
            get() {
                return reviewList
            }

        @get:JvmName("mmkvInstance")
        private val mmkv by lazy { MMKV.mmkvWithID("widget_review_data", MMKV.MULTI_PROCESS_MODE) }

        private fun getMmkv(): MMKV {
            return mmkv
        }

        private var resetPending = false

        fun isResetPending(): Boolean {
            return resetPending
        }

        fun setResetPending(resetPending: Boolean) {
            Companion.resetPending = resetPending
        }

        fun getReadingMutex(): Mutex {
            return readingMutex
        }
    }
}
