/*
 * Supplies the shared logic behind the note review widgets: it loads the review list, picks the
 * entry to show, reports that entry as read, builds PendingIntents and makes a rounded thumbnail
 * bitmap. buildRemoteViews drives the flow on the IO dispatcher. getReviewData fills or reuses the
 * list and sets the current index, reportReview sends the entry's guid, and one of the abstract
 * create methods renders it. The list, index and user id live in ReviewWidgetState's companion, so
 * every subclass instance reads and moves the same position. getBitmapFromUri stands apart from
 * that flow and falls back to a bundled image when loading fails.
 */
package com.obnevio.noteReview.vm

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews
import com.obnevio.R
import com.obnevio.noteReview.model.WidgetData
import com.obnevio.noteReview.net.NoteReviewRepository
import com.obnevio.noteReview.ui.NoteReviewActivity
import com.obnevio.noteReview.vm.ReviewWidgetState.Companion.currentIndex
import com.obnevio.noteReview.vm.ReviewWidgetState.Companion.currentUserId
import com.obnevio.noteReview.vm.ReviewWidgetState.Companion.reviewList
import com.obnevio.noteReview.widget.NoteReviewWidgetLarge
import com.obnevio.noteReview.widget.NoteReviewWidgetLargeMIUI
import com.obnevio.noteReview.widget.NoteReviewWidgetMidMIUI
import com.obnevio.noteReview.widget.NoteReviewWidgetSmallMIUI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as AppLogger

/**
 * Subclasses supply the layouts through the abstract create methods, while this base class owns
 * data loading, position and reporting.
 */
abstract class ReviewWidgetVM {

    companion object {
        /**
         * Target thumbnail size in pixels; getBitmapFromUri scales and center-crops each loaded
         * image to fit within it.
         */
        private const val IMAGE_WIDTH  = 340
        private const val IMAGE_HEIGHT = 248
    }

    /**
     * Created on first use, so no repository is constructed until data is fetched or a report is
     * sent.
     */
    private val reviewRepo: NoteReviewRepository by lazy { NoteReviewRepository() }

    /**
     * Guid of the last report that succeeded, which reportReview uses to skip repeats; it is held
     * per instance, unlike the shared list.
     */
    private var lastReportedGuid: String = ""

    /**
     * isFromNext moves one entry past the remembered guid; isFromRefresh empties the list first so
     * it is reloaded from cache or network.
     */
    suspend fun getReviewData(isFromNext: Boolean, isFromRefresh: Boolean) {
        if (isFromRefresh) {
            reviewList.clear()
            currentIndex = 0
        }
        // With no user id nothing is loaded and currentIndex keeps its value, which is 0 after a
        // refresh.
        val userId = reviewIndex ?: return
        val change = if (isFromNext) 1 else 0
        // Cached data wins; only when the cache returns nothing is the recall list fetched, each
        // guid resolved through NoteReviewCache.fetchReviewData with unresolved ones dropped, and
        // the result saved back.
        if (reviewList.isEmpty()) {
            val allData = NoteReviewCache.getInstance(userId).getCachedData()
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "updateView allData = $allData")
            }
            (allData ?: reviewRepo.fetchRecallData(Dispatchers.IO)?.data?.mapNotNull {
                it.guid?.let { guid -> NoteReviewCache.fetchReviewData(guid) }
            }.also {
                // 仅缓存新拉取的数据
                NoteReviewCache.getInstance(userId).saveCachedData(it)
            })?.let {
                reviewList.addAll(it)
            }
        }
        // If loading left the list empty, currentIndex is untouched and buildRemoteViews finds no
        // entry, so it returns null.
        if (reviewList.isEmpty()) return
        // The "-1" entry appended below marks the end of the list; the check keeps a reused list
        // from getting a second one.
        val lastGuid = NoteReviewCache.getInstance(userId).getLastGuid()
        // 列表末尾追加结束占位项
        if (reviewList.last().guid != "-1") reviewList.add(
            WidgetData(
                guid = "-1",
                title = null, strContent = null, hasAttach = false, date = null
            )
        )
        // A stored "-1" pins the view to the end placeholder; otherwise the stored guid's position
        // plus change is used, e.g. with [a, b, c, -1] and lastGuid b a next request gives 2 (c),
        // and from c it gives 3, the placeholder. Because the placeholder is last and handled
        // here, a found real entry plus one never passes lastIndex; an unknown guid restarts at 0.
        currentIndex = if (lastGuid == "-1") {
            reviewList.lastIndex
        } else {
            val index = reviewList.indexOfFirst {
                it.guid == lastGuid
            }
            if (index >= 0) index + change else 0
        }
    }

    /**
     * A guid equal to the last successful report sends nothing, while a failed report leaves
     * lastReportedGuid unchanged so the same guid is retried on the next call.
     */
    suspend fun reportReview(guid: String) {
        if (guid == lastReportedGuid) return
        val missedReport = reviewRepo.reportLatestReadNote(guid)
        // Only response code 8200 is treated as success here; a null response or any other code is
        // logged as a failure.
        if (missedReport?.code == 8200) {
            lastReportedGuid = guid
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "reportLatestReadNote success")
            }
        } else {
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, null, "reportLatestReadNote failed,code:${missedReport?.code}")
            }
        }
    }

    /**
     * Returns null for a null context or when no entry exists at currentIndex.
     */
    open suspend fun buildRemoteViews(
        context: Context?,
        isFlip: Boolean,
        canFlip: Boolean,
        cancelFlip: Boolean = false,
    ): RemoteViews? {
        if (context == null) {
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "context is null")
            }
            return null
        }
        // Loading and reporting may touch the network and cache, so the whole step runs on IO;
        // isFlip also serves as the advance flag, so a flip moves one entry forward and, when
        // canFlip is set, uses the flip layout.
        return withContext(Dispatchers.IO) {
            getReviewData(isFlip, false)
            val data = reviewList.getOrNull(currentIndex) ?: return@withContext null
            data.guid?.let { reportReview(it) }
            if (canFlip && isFlip) {
                createFlipRemoteViews(context, data)
            } else {
                createDefaultRemoteViews(context, data)
            }
        }
    }

    abstract fun createDefaultRemoteViews(context: Context, data: WidgetData): RemoteViews

    abstract fun createFlipRemoteViews(context: Context, data: WidgetData): RemoteViews

    abstract fun createSmallMiuiRemoteViews(context: Context, data: WidgetData): RemoteViews

    abstract fun createMidMiuiRemoteViews(context: Context, data: WidgetData): RemoteViews

    abstract fun createLargeMiuiRemoteViews(context: Context, data: WidgetData): RemoteViews

    abstract fun createSmallRemoteViews(context: Context, data: WidgetData): RemoteViews

    abstract fun createMidRemoteViews(context: Context, data: WidgetData): RemoteViews

    abstract fun createLargeRemoteViews(context: Context, data: WidgetData): RemoteViews

    /**
     * True only for the three size actions that getWidgetPendingIntent sets on its broadcasts;
     * null or any other action gives false.
     */
    fun isNeedFlipByAction(action: String?): Boolean {
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, "isNeedFlipByAction: action = $action")
        }
        return when (action) {
            WidgetAction.ACTION_LARGE.action,
            WidgetAction.ACTION_MID.action,
            WidgetAction.ACTION_SMALL.action -> true
            else -> false
        }
    }

    /**
     * Request code 0 with FLAG_IMMUTABLE, so every call yields an equivalent PendingIntent that
     * opens NoteReviewActivity.
     */
    fun getActivityPendingIntent(context: Context): PendingIntent? {
        val intent = Intent(context, NoteReviewActivity::class.java)
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Small, mid and large actions go to their MIUI providers and any other action goes to
     * NoteReviewWidgetLarge, carrying the action string that isNeedFlipByAction recognizes.
     */
    fun getWidgetPendingIntent(context: Context?, action: WidgetAction): PendingIntent? {
        context ?: return null
        val cls = when (action) {
            WidgetAction.ACTION_SMALL -> NoteReviewWidgetSmallMIUI::class.java
            WidgetAction.ACTION_MID -> NoteReviewWidgetMidMIUI::class.java
            WidgetAction.ACTION_LARGE -> NoteReviewWidgetLargeMIUI::class.java
            else -> NoteReviewWidgetLarge::class.java
        }
        val intent = Intent(context, cls).apply {
            this.action = action.action
        }
        // All share request code 0, but intents that differ in target class or action still map to
        // separate PendingIntents.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        return pendingIntent
    }

    /**
     * Returns a center-cropped copy of at most 340x248 with rounded corners; an open or decode
     * failure, a null stream or an undecodable image gives R.mipmap.binding instead.
     */
    fun getBitmapFromUri(context: Context, uri: Uri): Bitmap {
        val originalBitmap: Bitmap? = try {
            context.contentResolver.openInputStream(uri).also {
                if (AppLogger.isLoggable(Log.DEBUG, null)) {
                    AppLogger.log(Log.DEBUG, null, null, "getBitmapFromUri: uri-->$uri")
                }
            }?.use {
                BitmapFactory.decodeStream(it)
            }
        } catch (e: Exception) {
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "getBitmapFromUri: exception")
            }
            return BitmapFactory.decodeResource(context.resources,
                R.mipmap.binding
            )
        }
        if (originalBitmap == null) return BitmapFactory.decodeResource(context.resources,
            R.mipmap.binding
        )

        return try {
            // The larger ratio is used so both sides reach the target: a 1020x496 image gives
            // max(0.333, 0.5) = 0.5 and scales to 510x248.
            val targetWidth = IMAGE_WIDTH.toFloat()
            val targetHeight = IMAGE_HEIGHT.toFloat()

            // 计算缩放比例，确保图片能覆盖整个目标区域
            val scale = maxOf(
                targetWidth / originalBitmap.width,
                targetHeight / originalBitmap.height
            )

            // 计算缩放后的尺寸
            val scaledWidth = (originalBitmap.width * scale).toInt()
            val scaledHeight = (originalBitmap.height * scale).toInt()

            // 缩放图片
            val scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, scaledWidth, scaledHeight, true)
            // 尺寸未变时返回的是同一个Bitmap，不能回收
            if (scaledBitmap != originalBitmap) {
                originalBitmap.recycle()
            }

            // 计算裁剪区域（居中裁剪）
            val cropX = ((scaledWidth - targetWidth) / 2f).toInt().coerceAtLeast(0)
            val cropY = ((scaledHeight - targetHeight) / 2f).toInt().coerceAtLeast(0)
            // minOf and coerceAtLeast cover a side that toInt truncated to just under the target,
            // so the crop never exceeds the scaled bitmap; for 510x248 the crop is x = (510 - 340)
            // / 2 = 85, y = 0, size 340x248.
            val cropWidth = minOf(scaledWidth, targetWidth.toInt())
            val cropHeight = minOf(scaledHeight, targetHeight.toInt())

            // 居中裁剪
            val croppedBitmap = Bitmap.createBitmap(scaledBitmap, cropX, cropY, cropWidth, cropHeight)
            // createBitmap may return scaledBitmap itself when the crop covers all of it, so the
            // source is recycled only when a new bitmap was made.
            if (croppedBitmap != scaledBitmap) {
                scaledBitmap.recycle()
            }

            // 创建与裁剪结果同尺寸的目标Bitmap
            val finalBitmap = Bitmap.createBitmap(
                croppedBitmap.width,
                croppedBitmap.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(finalBitmap)

            // 应用圆角
            val paint = Paint().apply {
                isAntiAlias = true
                color = Color.BLACK
            }
            val rectF = RectF(
                0f, 0f,
                croppedBitmap.width.toFloat(),
                croppedBitmap.height.toFloat()
            )
            val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.widget_image_corner_radius).toFloat()
            // The black rounded rectangle serves only as a mask: with SRC_IN the next draw keeps
            // image pixels only where the mask is opaque, leaving the corners transparent in the
            // ARGB_8888 result.
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)

            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(croppedBitmap, 0f, 0f, paint)
            // If croppedBitmap is the original bitmap, the isRecycled check in finally keeps it
            // from being recycled twice.
            croppedBitmap.recycle()

            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(
                    Log.DEBUG, null, null,
                    "getBitmapFromUri: final width:${finalBitmap.width}, height:${finalBitmap.height}"
                )
            }
            finalBitmap
        } catch (e: Exception) {
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "getBitmapFromUri: exception")
            }
            BitmapFactory.decodeResource(context.resources,
                R.mipmap.binding
            )
        } finally {
            // 回收原始Bitmap以避免内存泄漏
            if (!originalBitmap.isRecycled) {
                originalBitmap.recycle()
            }
        }
    }

    /**
     * A currentUserId of 0 counts as no user, which makes getReviewData return without loading.
     */
    val reviewIndex: Int? get() = if (currentUserId == 0) null else currentUserId
}
