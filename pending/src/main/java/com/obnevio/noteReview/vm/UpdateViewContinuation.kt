/*
 * Builds the review widget's RemoteViews for the current note while holding the data source's
 * reading mutex. It first asks the view model to load review data, then records and reports the
 * current guid when a review index exists, then reads allNotes at currentIndex from
 * ReviewWidgetDataSource. The note's review type, from Utils.classifyReviewType, picks which view
 * model builder renders it. An empty note list or any exception yields a layout built from
 * WidgetData.empty().
 */
package com.obnevio.noteReview.vm

import android.content.Context
import android.widget.RemoteViews
import com.evernote.task.util.TaskNoteUtil
import com.obnevio.R
import com.obnevio.noteReview.model.WidgetData
import kotlinx.coroutines.sync.withLock
import logging3.Timber as Logger
import utils.Utils

internal class UpdateViewContinuation(
    private val vm: ReviewWidgetVM,
    private val isNeedFlip: Boolean,
    private val forceRefresh: Boolean,
    private val context: Context
) {
    /**
     * The whole body runs under readingMutex, so loading data and reading currentGuid, allNotes
     * and currentIndex see one state; the early returns below leave invoke directly, and withLock
     * still releases the lock.
     */
    suspend fun invoke(): RemoteViews = ReviewWidgetDataSource.readingMutex.withLock {
        vm.getReviewData(isNeedFlip = isNeedFlip, forceRefresh = forceRefresh)
        val guid = ReviewWidgetDataSource.currentGuid
        guid?.let {
            // Without a review index the guid is neither cached nor reported; that index also
            // chooses the cache instance.
            val bootRefresh = vm.getReviewIndex() ?: return@let
            NoteReviewCache.getInstance(bootRefresh).saveLastGuid(it)
            vm.reportReview(it)
        }

        ReviewWidgetDataSource.allNotes.run {
            if (this.isEmpty()) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "updateView: ReviewWidgetDataSource.allNotes.isEmpty()")
                }
                // With an empty list, a non-zero index such as 2 gets the mid MIUI layout, while
                // an index of 0 or null gets the small layout.
                return if (vm.getReviewIndex() != null && vm.getReviewIndex() != 0) {
                    vm.createMidMiuiRemoteViews(context, WidgetData.empty())
                } else {
                    vm.createSmallRemoteViews(context, WidgetData.empty())
                }
            }
            try {
                // An out-of-range currentIndex throws here and is handled by the catch below.
                var currentData: WidgetData = this[ReviewWidgetDataSource.currentIndex]
                var currentType = Utils.classifyReviewType(currentData)
                val isNoteActive = TaskNoteUtil.isSpaceNote(currentData.guid)
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "currentData before is $currentData  isNoteActive:  $isNoteActive")
                }
                // Deleted notes are shown as plain text with placeholder strings unless they are
                // the finish-review card; the fields are set on the object held in allNotes.
                if (currentData.isDeleted && currentType != ReviewType.TYPE_OTHER_FINISH_REVIEW) {
                    currentData.title = context.getString(R.string.note_review_deleted)
                    currentData.strContent = context.getString(R.string.note_review_no_content)
                    currentType = ReviewType.TYPE_PURE_TEXT
                }
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "updateView: currentData:$currentData")
                }
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "updateView: currentType:$currentType")
                }

                return@withLock when (currentType) {
                    ReviewType.TYPE_PURE_TEXT -> vm.createDefaultRemoteViews(context, currentData)

                    ReviewType.TYPE_PURE_IMG -> vm.createSmallMiuiRemoteViews(context, currentData)

                    ReviewType.TYPE_TEXT_IMG -> vm.createFlipRemoteViews(context, currentData)

                    ReviewType.TYPE_OTHER_ATTACHMENT -> vm.createLargeRemoteViews(
                        context,
                        currentData
                    )

                    ReviewType.TYPE_OTHER_NO_CONTENT -> vm.createMidRemoteViews(
                        context,
                        currentData
                    )

                    ReviewType.TYPE_OTHER_NO_REVIEW -> vm.createMidMiuiRemoteViews(
                        context,
                        currentData
                    )

                    ReviewType.TYPE_OTHER_FINISH_REVIEW -> vm.createLargeMiuiRemoteViews(
                        context,
                        currentData
                    )
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "updateView failed: ${e.message}")
                }
                // Any failure in reading, classifying or building falls back to the mid MIUI
                // layout with empty data.
                return vm.createMidMiuiRemoteViews(context, WidgetData.empty())
            }
        }
    }

}
