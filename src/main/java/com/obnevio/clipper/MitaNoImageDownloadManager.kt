/*
 * Runs one background worker that takes queued clip notes, stores each note's images into files
 * given by ClipDraftManager, and then finalizes each draft or saves it as failed. start launches
 * the worker only when none is running. A call made during a run sets retryRequested, so the
 * worker reloads the queue instead of quitting, and the worker's finally block launches a new
 * worker if the request came too late to be seen. For each clip, downloadImages blocks until every
 * image has settled, and the finish callback signals finishLock so the worker can move on. If any
 * clip finishes without error, a sync is requested at the end.
 */
package com.obnevio.clipper

import android.content.Context
import android.net.Uri
import com.evernote.android.collect.image.IndexedConsumer
import com.evernote.client.Account2
import com.evernote.client.SyncService
import com.evernote.clipper.ClipItem
import com.evernote.note.composer.Attachment
import com.evernote.android.collect.image.IndexedConsumer as HistoryActionConsumer
import com.evernote.util.FileUtils2
import com.obnevio.ai.talk.service.TalkAiClipNoteStateObserver
import com.obnevio.clipper.bean.ClipImageBean
import com.obnevio.utils.ByteUtils
import logging3.Timber as AppLog
import schedulers.RxSchedulers
import java.io.File
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean

object MitaNoImageDownloadManager {
    /**
     * Set only by the start call that launches a worker. A worker relaunched from the finally
     * block reuses these values.
     */
    private lateinit var mAccount: Account2
    private lateinit var mContext: Context
    /**
     * True from the winning compareAndSet in start until the worker's finally block clears it, so
     * at most one worker is launched at a time.
     */
    private val downloadRunning = AtomicBoolean(false)
    /**
     * Guards the downloading and needSync flags, which are shared between the worker thread and
     * the clip-finish callback.
     */
    private val finishLock = Object()
    /**
     * Set when start is called while a thread is already running. That thread then reloads the
     * pending queue once its current queue is empty, instead of quitting.
     */
    private val retryRequested = AtomicBoolean(false)
    private val processor by lazy {
        ImageDownloader()
    }

    @JvmStatic
    val instance: MitaNoImageDownloadManager
        get() = this

    /**
     * Stores every URL in imgUrlList at the file path the draft manager assigns to it. Returns
     * attachments for the files that end up on disk, keyed by URL. The caller is blocked until
     * every network download has reported back.
     */
    private fun downloadImages(draftManager: ClipDraftManager, imgUrlList: List<String>): MutableMap<String, Attachment> {
        // pendingCount starts at the list size and each URL lowers it exactly once, on whichever
        // path it takes, so the wait below ends when all URLs have settled. needDownloadCount
        // drops only for URLs that could never be fetched, and it is used only in the log.
        var pendingCount = imgUrlList.size
        var needDownloadCount = pendingCount
        var successCount = 0
        // downloadLock guards the counters and mimeMap, because download results arrive on
        // io-scheduler threads while this loop is still running.
        val downloadLock = Object()
        val mimeMap = LinkedHashMap<String, String>()
        for (imageUrl in imgUrlList) {
            try {
                if (imageUrl.isEmpty()) {
                    synchronized(downloadLock) {
                        --pendingCount
                        --needDownloadCount
                        downloadLock.notifyAll()
                    }
                    continue
                }
                val filePath = draftManager.getImageFilePath(imageUrl)
                if (filePath == null) {
                    if (AppLog.isLoggable(4, null)) {
                        AppLog.log(4, null, null, "unable to download [$imageUrl] as we are not able to get the file path for storing it.")
                    }
                    synchronized(downloadLock) {
                        --pendingCount
                        --needDownloadCount
                        downloadLock.notifyAll()
                    }
                } else {
                    val destFile = File(filePath)
                    // A non-empty file already at the path counts as a success without any fetch,
                    // so a retried clip only fetches what is missing.
                    if (destFile.isFile && destFile.length() > 0L) {
                        if (AppLog.isLoggable(4, null)) {
                            AppLog.log(4, null, null, "image [$imageUrl] has been downloaded, skip download")
                        }
                        synchronized(downloadLock) {
                            --pendingCount
                            ++successCount
                            downloadLock.notifyAll()
                        }
                    } else if (imageUrl.startsWith("data:", true)) {
                        // parseDataUri gives the MIME type as first and the decoded bytes as
                        // second. The bytes are written straight to the file, with no network
                        // call.
                        val parseResult = ByteUtils.parseDataUri(imageUrl)
                        if (parseResult == null) {
                            synchronized(downloadLock) {
                                --pendingCount
                                --needDownloadCount
                                downloadLock.notifyAll()
                            }
                            if (AppLog.isLoggable(4, null)) {
                                AppLog.log(4, null, null, "error!Unable to process image url: $imageUrl")
                            }
                        } else {
                            synchronized(downloadLock) {
                                mimeMap[imageUrl] = parseResult.first
                            }
                            FileUtils2.writeBytesToFile(filePath, parseResult.second)
                            synchronized(downloadLock) {
                                ++successCount
                                --pendingCount
                                downloadLock.notifyAll()
                            }
                        }
                    } else {
                        // The download is subscribed on the io scheduler, so subscribe returns at
                        // once and the counters change later, in the success or error consumer.
                        val single = processor
                                .download(imageUrl
                                        , filePath, draftManager.clipInfo.sourceUrl)
                                .subscribeOn(RxSchedulers.io())
                        val then = { result: ClipImageBean ->
                            synchronized(downloadLock) {
                                result.mimeType?.let { mimeMap[result.url] = it }
                                ++successCount
                                --pendingCount
                                downloadLock.notifyAll()
                            }
                        }
                        // On error the URL stays counted in needDownloadCount, so the final log
                        // shows it as a needed image that did not succeed.
                        single.subscribe(HistoryActionConsumer(then, 2), IndexedConsumer({ e: Throwable ->
                            if (AppLog.isLoggable(6, null)) {
                                AppLog.log(6, null, null, "failed to download $imageUrl, reason = $e")
                            }
                            synchronized(downloadLock) {
                                --pendingCount
                                downloadLock.notifyAll()
                            }
                            Unit
                        }, 4))
                    }
                }
            } catch (e: Exception) {
                if (AppLog.isLoggable(6, null)) {
                    AppLog.log(6, null, e, "download clip image failed ")
                }
                synchronized(downloadLock) {
                    --pendingCount
                    downloadLock.notifyAll()
                }
            }
        }
        // Wait until every image has either been stored or given up on.
        synchronized(downloadLock) {
            // After each 60-second timeout the wait starts again while anything is still pending,
            // so this loop returns only once every URL has been counted down.
            while (pendingCount > 0) {
                downloadLock.wait(60000L)
            }
        }
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "image download completed: successCount = $successCount, needDownloadCount = $needDownloadCount")
        }
        // The result is built from what is on disk, not from the counters: each URL with a
        // non-empty file at its path gets an attachment, and all other URLs are left out.
        val result = LinkedHashMap<String, Attachment>()
        for (imageUrl in imgUrlList) {
            if (imageUrl.isEmpty()) continue
            val hash = draftManager.hashUrl(imageUrl)
            val path = draftManager.getImageFilePath(imageUrl)
            if (path == null) {
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "unable to locate file path for $imageUrl")
                }
                continue
            }
            val file = File(path)
            if (file.isFile && file.length() > 0L) {
                // Data URIs keep their declared type. Other URLs take the type reported by the
                // download, or else a guess from the URL's ending: "…/a.png" gives image/png,
                // while "…/a.PNG" or "…/a.webp" gives image/jpeg. An image that was already on
                // disk never enters mimeMap, so it always gets the guess.
                val mime = if (imageUrl.startsWith("data:", true)) {
                    ByteUtils.parseDataUri(imageUrl)?.first ?: "image/jpeg"
                } else {
                    mimeMap[imageUrl] ?: run {
                        if (imageUrl.endsWith("png")) {
                            "image/png"
                        } else if (imageUrl.endsWith("gif")) {
                            "image/gif"
                        } else if (imageUrl.endsWith("pjpeg")) {
                            "image/pjpeg"
                        } else {
                            "image/jpeg"
                        }
                    }
                }

                // The attachment points at the local file and carries the draft manager's hash of
                // the URL and the file's current size.
                result[imageUrl] = Attachment(mContext, Uri.fromFile(file), 4, hash, mime, file.length(), null, null)
            }
        }
        return result
    }

    /**
     * Returns a fresh queue from a new query on each call, which is what makes a reload pick up
     * newly queued notes.
     */
    private fun getPendingQueue(): Queue<ClipItem> = ClipNoteQueries.queryPostWechatMitaNoNotes(mAccount)

    /**
     * Launches the worker only if none is running. Otherwise it only sets retryRequested, and the
     * account and context passed here are not stored.
     */
    fun start(account: Account2, context: Context) {
        if (downloadRunning.compareAndSet(false, true).not()) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "MitaNoImageDownloadManager is running, no need start.")
            }
            retryRequested.set(true)
            return
        }
        this.mAccount = account
        this.mContext = context
        ImageDownloadThread().start()
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "MitaNoImageDownloadManager's download thread started.")
        }
    }

    /**
     * Worker thread that drains the pending queue one clip at a time.
     */
    private class ImageDownloadThread : Thread() {

        override fun run() {
            // The finish callback writes both flags under finishLock. downloading tells the loop
            // whether the current clip's finish is still outstanding.
            var needSync = false
            var downloading = false
            val callback = object : ClipDraftManager.ClipFinishListener {
                // Called when the draft manager has finalized the clip or saved it as failed. A
                // null error means success. Clearing downloading and notifying wakes the worker
                // from its timed wait.
                override fun onFinish(clipId: String, error: String?) {
                    synchronized(finishLock) {
                        if (error == null) {
                            needSync = true
                        }
                        downloading = false
                        finishLock.notifyAll()
                    }
                    // Reported outside finishLock, with success meaning the error was null.
                    TalkAiClipNoteStateObserver.notifyClipCompletion(clipId, error == null)
                }
            }
            try {
                try {
                    var queue = instance.getPendingQueue()
                    if (AppLog.isLoggable(4, null)) {
                        AppLog.log(4, null, null, "there are ${queue.size} clip image download requests.")
                    }
                    while (true) {
                        // An interrupt between clips ends the loop here. An interrupt during a
                        // wait throws InterruptedException, and the outer catch turns that into a
                        // quit as well.
                        if (Thread.currentThread().isInterrupted) {
                            break
                        }
                        val clipItem = queue.poll()
                        if (clipItem == null) {
                            // Clearing the flag while reloading means several start calls during
                            // one run cause a single reload.
                            if (retryRequested.compareAndSet(true, false)) {
                                if (AppLog.isLoggable(4, null)) {
                                    AppLog.log(4, null, null, "more download requested, load download request again.")
                                }
                                queue = instance.getPendingQueue()
                            } else {
                                if (AppLog.isLoggable(4, null)) {
                                    AppLog.log(4, null, null, "No more clip images need download, so quit.")
                                }
                                break
                            }
                        } else {
                            // downloading is set before any draft work, so a finish that calls
                            // back synchronously clears it and the wait below is skipped.
                            synchronized(finishLock) {
                                downloading = true
                            }
                            val draftManager = ClipDraftManager(mAccount, mContext, clipItem)
                            // A clip with no draft content, or with hasPendingUpdate false, is
                            // saved as failed. That path still reports through the callback.
                            if (draftManager.hasDraftContent().not()) {
                                if (AppLog.isLoggable(4, null)) {
                                    AppLog.log(4, null, null, "there is no intermediate artifacts available for ${clipItem.guid}")
                                }
                                draftManager.saveFailedClip(null, DraftSaveResultHandler(callback, draftManager))
                            } else if (draftManager.hasPendingUpdate().not()) {
                                if (AppLog.isLoggable(4, null)) {
                                    AppLog.log(4, null, null, "It has been reached the max attempt count for note ${clipItem.guid}, so clip failed.")
                                }
                                draftManager.saveFailedClip(null, DraftSaveResultHandler(callback, draftManager))
                            } else {
                                val imageUrlList = draftManager.readImageUrls()
                                // With no image URLs, the draft is finalized with null in place of
                                // an attachment map.
                                if (imageUrlList.isEmpty()) {
                                    if (AppLog.isLoggable(4, null)) {
                                        AppLog.log(4, null, null, "no images are needed to download, so just finalize note draft.")
                                    }
                                    draftManager.finalizeClip(null, callback)
                                } else {
                                    if (AppLog.isLoggable(4, null)) {
                                        AppLog.log(4, null, null, "start downloading images for clipped note: ${clipItem.guid}, " +
                                                        "${imageUrlList.size} images (duplication removed)")
                                    }
                                    val downloadedImages = downloadImages(draftManager, imageUrlList)
                                    if (AppLog.isLoggable(4, null)) {
                                        AppLog.log(4, null, null, "images are downloaded, finalizing note ${clipItem.guid}, " +
                                                        "${downloadedImages.size} image resources")
                                    }
                                    draftManager.finalizeClip(downloadedImages, callback)
                                }
                            }
                            // Give the draft a limited time to finish before taking the next request.
                            synchronized(finishLock) {
                                // This is one timed wait: after 60 seconds without a finish, the
                                // worker goes on to the next clip.
                                if (downloading) {
                                    if (AppLog.isLoggable(4, null)) {
                                        AppLog.log(4, null, null, "wait for time out")
                                    }
                                    finishLock.wait(60000L)
                                } else {
                                    if (AppLog.isLoggable(4, null)) {
                                        AppLog.log(4, null, null, "no need to wait for download time out.")
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception ends the whole loop, and the remaining clips wait for the next
                    // start.
                    if (AppLog.isLoggable(6, null)) {
                        AppLog.log(6, null, null, "Something wrong happens during download clip images, error: $e")
                    }
                }
            } finally {
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "ImageDownloadThread quits.")
                }
                // Resetting both flags here lets a later start launch a new thread, even after an
                // exception.
                downloadRunning.set(false)
                // Covers a start call made after this worker's last poll: that call saw
                // downloadRunning still true and only set retryRequested. A new worker is
                // therefore launched here, using the stored account and context.
                if (retryRequested.getAndSet(false) && downloadRunning.compareAndSet(false, true)) {
                    ImageDownloadThread().start()
                }
            }

            // Reached after the flags are released, even when the loop ended through the catch. A
            // sync is requested when any clip in this run reported a null error.
            if (needSync) {
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "call SyncService to start sync.")
                }
                SyncService.requestSync(null, "MitaNoImageDownloadManager.ImageDownloadThread")
            }
        }
    }
}
