/*
 * Records pen dots and log text into per-page text files under a cache folder, then bundles them
 * into a zip attached to an email share intent for feedback. Realtime dots, offline dots and
 * offline logs each have a write method that keeps its open File in a field and switches only when
 * the computed file name changes, so dots for one page append to one file. Offline dot files start
 * as "offlinetemp" files and stay under that name until finishOfflineData renames them to the
 * "offline" names the feedback dialog collects. The dialog also dumps database dots for the page
 * before zipping, and cleanUpFiles removes zips and trims the folder by size.
 */
package com.obnevio.ralverix.feedback

import device.DeviceInfo
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.alibaba.fastjson.JSON
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.midera.tqlpencomm.bean.PenDot
import com.obnevio.R
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.NotebookBindingManager
import com.obnevio.ralverix.util.PageManager
import com.obnevio.ralverix.util.ProgressDialogHelper
import com.obnevio.utils.SaveListCallable
import app.config2.ConfigManager
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import logging3.Timber as Logger
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

class RalveRixFeedbackManager {
    /**
     * The string template is built only when the logger reports the level enabled, and the class
     * name prefix tells these entries apart.
     */
    private fun logDebug(message: String) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "${RalveRixFeedbackManager::class.java.simpleName}::$message")
        }
    }

    /**
     * Nothing runs until the returned Single is subscribed, so the caller picks the thread; errors
     * are printed and still passed downstream.
     */
    fun cleanUpFiles(): Single<Unit> {
        return Single.fromCallable {
            // listFiles returns null for a missing or unreadable folder, and the safe call then
            // skips deletion.
            File(cacheDir).listFiles()?.forEach {
                if (it.name.endsWith(".zip")) {
                    it.delete()
                }
            }
            trimCache()
        }.doOnError { it.printStackTrace() }
    }

    /**
     * Appends the device info to the current offline file and renames all
     * finished "offlinetemp" files to "offline".
     */
    fun finishOfflineData(): Single<Unit> {
        return Single.fromCallable {
            // Wrapped so a failed append does not stop the renames; only the latest offline file
            // receives the device details.
            runCatching {
                offlineFile?.appendText(debugInfo)
            }
            for (name in offlineFileNames) {
                // Example: "offlinetemp-nb-12.yxep" becomes "offline-nb-12.yxep", matching the
                // name showFeedbackDialog looks for.
                if (name.startsWith("offlinetemp")) {
                    val file = File("$cacheDir/$name")
                    file.renameTo(File(file.absolutePath.replace("offlinetemp", "offline")))
                }
            }
            // Resetting both forces the next offline dot to reopen a file and register its name
            // again, even for the same page.
            offlineFileNames.clear()
            offlineFile = null
        }
    }

    /**
     * The caller's index is written into the BookID slot in place of the dot's own BookID, and dot
     * types map to PEN_DOWN 0, PEN_MOVE 1, PEN_UP 2; a null type throws, which the runCatching in
     * the save methods swallows.
     */
    private fun formatDotLine(e: PenDot, index: Int): String {
        val formattedType = when (e.type!!) {
            PenDot.DotType.PEN_DOWN -> {
                0
            }
            PenDot.DotType.PEN_UP -> {
                2
            }
            PenDot.DotType.PEN_MOVE -> {
                1
            }
        }
        // trimIndent drops the blank first and last lines and the common indent, leaving the
        // record, a comma and one newline, so appended records stay one per line.
        return """
            {"counter"=${e.Counter},"SectionID"=${e.SectionID},"OwnerID"=${e.OwnerID},"BookID"=${index},"PageID"=${e.PageID},"timelong"=${e.timelong},"x"=${e.x},"y"=${e.y},"fx"=${e.fx},"fy"=${e.fy},"force"=${e.force},"angle"=${e.angle},"type"=${formattedType}},
        
        """.trimIndent()
    }

    /**
     * The progress dialog is always dismissed; logging and the toast happen only when the
     * exception carries a message.
     */
    private fun handleException(exception: Throwable) {
        ProgressDialogHelper.dismissProgressDialog()
        val message = exception.message
        if (message != null) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, message)
            }
            ToastUtils.show(message, 1)
        }
    }

    /**
     * Examples: ("nb", 12, null) and ("nb", 12, "12") give "nb-12", while ("nb", 12, "g7") gives
     * "nb-g7". These keys must equal the notebook guid and page key used when the dot files were
     * written, or the dialog will not find them.
     */
    private fun buildFileKey(notebookGuid: String, pageId: Int, pageGuid: String?): String {
        return if (pageGuid.isNullOrEmpty() || pageId.toString() == pageGuid) {
            "$notebookGuid-$pageId"
        } else {
            "$notebookGuid-$pageGuid"
        }
    }

    /**
     * Failures are swallowed so one bad dot does not interrupt the incoming pen stream.
     */
    fun saveOfflineDot(e: PenDot, index: Int) {
        val fileName =
                "offlinetemp-" + NotebookBindingManager.getBindNoteBookGuid(e.BookID) + "-" + buildPageKey(e, true) + ".yxep"
        runCatching {
            writeOfflineDot(e, fileName, index)
        }
    }

    /**
     * Board books use a page guid from PageManager, the last page for offline dots and the current
     * page for realtime ones, since offline dots arrive after the page may have changed; other
     * books use the numeric PageID.
     */
    private fun buildPageKey(e: PenDot, isForOfflineDot: Boolean): String {
        return if (e.BookID == BookType.EVER_BOARD.bookId || e.BookID == BookType.EVER_BOARD_PRO.bookId || NotebookBindingManager.isEverBoardDot(e)) {
            if (isForOfflineDot) PageManager.getLastPageGuid() else PageManager.getCurPageGuid()
        } else {
            e.PageID.toString()
        }
    }

    fun saveOfflineLog(logText: String, notebookGuid: String, pageId: Int, pageGuid: String?) {
        val fileName = "offlinelog-" + buildFileKey(notebookGuid, pageId, pageGuid) + ".yxep"
        runCatching {
            writeOfflineLog(logText, fileName)
        }
    }

    /**
     * Realtime files get no temporary name, so the dialog can collect them as soon as they are
     * written.
     */
    fun saveRealtimeDot(e: PenDot, index: Int) {
        val fileName =
                "realtime-" + NotebookBindingManager.getBindNoteBookGuid(e.BookID) + "-" + buildPageKey(e, false) + ".yxep"
        runCatching {
            writeRealtimeDot(e, fileName, index)
        }
    }

    fun showFeedbackDialog(notebookGuid: String, pageId: Int, pageGuid: String?) {
        // The builder sits in runCatching because getContext throws when no activity is current.
        kotlin.runCatching {
            AlertDialog.Builder(getContext())
                    .setTitle(R.string.ralverix_feedback)
                    .setMessage(R.string.ralverix_feedback_message)
                    .setPositiveButton(R.string.ok) { dialog, which ->
                        ProgressDialogHelper.showProgressDialog()
                        // ACTION_SEND_MULTIPLE is used because the attachment is passed as a list
                        // under EXTRA_STREAM.
                        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
                        intent.data = Uri.parse("mailto:")
                        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(EMAIL_ADDRESS))
                        intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.ralverix_feedback_email_title))
                        intent.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.ralverix_feedback_email_message))
                        intent.setType("message/rfc822")
                        // The query emits the page's stored dots, which flatMap writes to a "db"
                        // file before the zip step.
                        RalveRixNotebookDatabase.queryCurrentNotebookPageIdData(notebookGuid, pageId, pageGuid)
                                .flatMap { dots ->
                                    Observable.create<File> { emitter ->
                                        val dbFile =
                                                File("$cacheDir/db-${buildFileKey(notebookGuid, pageId, pageGuid)}.yxep")
                                        // Deleting and recreating keeps only this query's rows,
                                        // not rows from an earlier feedback.
                                        if (dbFile.exists()) {
                                            dbFile.delete()
                                        }
                                        dbFile.createNewFile()
                                        for (d in dots) {
                                            // One fastjson string per dot, newline separated.
                                            dbFile.appendText(JSON.toJSONString(d) + "\n")
                                        }
                                        emitter.onNext(dbFile)
                                        emitter.onComplete()
                                    }
                                }.doOnError {
                                    // Dismisses the progress dialog as soon as the chain fails;
                                    // the error consumer below also dismisses it.
                                    ProgressDialogHelper.dismissProgressDialog()
                                }.subscribe(Consumer {
                                    // All four names come from the same buildFileKey, so a file
                                    // appears here only if its writer used the same notebook guid
                                    // and page key.
                                    val realTimeFile =
                                            File("$cacheDir/realtime-${buildFileKey(notebookGuid, pageId, pageGuid)}.yxep")
                                    val offlineFile =
                                            File("$cacheDir/offline-${buildFileKey(notebookGuid, pageId, pageGuid)}.yxep")
                                    val dbFile =
                                            File("$cacheDir/db-${buildFileKey(notebookGuid, pageId, pageGuid)}.yxep")
                                    val logFile =
                                            File("$cacheDir/offlinelog-${buildFileKey(notebookGuid, pageId, pageGuid)}.yxep")
                                    val zipFileName =
                                            "$cacheDir/${buildFileKey(notebookGuid, pageId, pageGuid)}-${System.currentTimeMillis()}.zip"
                                    // Ends true exactly when the list is non-empty.
                                    val hasFiles = AtomicBoolean(false)
                                    val files = arrayListOf<String>().apply {
                                        if (realTimeFile.exists()) {
                                            hasFiles.set(true)
                                            add(realTimeFile.absolutePath)
                                        }
                                        if (offlineFile.exists()) {
                                            hasFiles.set(true)
                                            add(offlineFile.absolutePath)
                                        }
                                        if (dbFile.exists()) {
                                            hasFiles.set(true)
                                            add(dbFile.absolutePath)
                                        }
                                        if (logFile.exists()) {
                                            hasFiles.set(true)
                                            add(logFile.absolutePath)
                                        }
                                    }
                                    // The callable's result is ignored; only completion or failure
                                    // matters.
                                    Single.fromCallable(SaveListCallable(zipFileName, files))
                                            .subscribe(Consumer<Any> {
                                                // With no files found the chooser still opens,
                                                // without an attachment.
                                                if (hasFiles.get()) {
                                                    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                        FileProvider.getUriForFile(
                                                                getContext(),
                                                                "com.obnevio",
                                                                File(zipFileName)
                                                        )
                                                    } else {
                                                        Uri.fromFile(File(zipFileName))
                                                    }.also {
                                                        logDebug("zip uri=$it")
                                                    }
                                                    intent.putExtra(
                                                            Intent.EXTRA_STREAM,
                                                            arrayListOf(uri)
                                                    )
                                                }
                                                // Dismissed before the chooser starts so it does not
                                                // sit over the chooser.
                                                ProgressDialogHelper.dismissProgressDialog()
                                                getContext().startActivity(
                                                        Intent.createChooser(
                                                                intent,
                                                                getContext().getString(R.string.ralverix_feedback_send_email)
                                                        )
                                                )
                                            }, Consumer<Throwable> { exception ->
                                                ToastUtils.show(exception.message, 1)
                                                ProgressDialogHelper.dismissProgressDialog()
                                            })
                                }, Consumer<Throwable> { exception ->
                                    handleException(exception)
                                })
                        // The dialog closes and the event is tracked right away, while the query
                        // and zip continue asynchronously.
                        dialog.dismiss()
                        Tracker.trackEvent("yx_pen", "note_page", "click_more_feedback_admin_continue",
                                null)
                    }
                    .setNegativeButton(R.string.cancel, FeedbackCancelListener(this))
                    .setCancelable(true)
                    .show()
        }.onFailure { exception ->
            handleException(exception)
        }
    }

    /**
     * Only the name is compared, so an existing file is appended to, never truncated, and the
     * folder is recreated if removed since startup.
     */
    private fun writeRealtimeDot(e: PenDot, fileName: String, index: Int) {
        if (realtimeFile?.name != fileName) {
            logDebug("latestFile?.name=${realtimeFile?.name} and newFileName=$fileName")
            File(cacheDir).takeIf { !it.exists() }?.mkdirs()
            realtimeFile = File("$cacheDir/$fileName").also {
                if (!it.exists()) {
                    it.createNewFile()
                }
            }
        }
        realtimeFile?.appendText(formatDotLine(e, index))
    }

    /**
     * Each switch adds the name to the queue, so alternating pages add duplicates; a second rename
     * of an already renamed file returns false without effect.
     */
    private fun writeOfflineDot(e: PenDot, fileName: String, index: Int) {
        if (offlineFile?.name != fileName) {
            logDebug("latestFile?.name=${offlineFile?.name} and newFileName=$fileName")
            File(cacheDir).takeIf { !it.exists() }?.mkdirs()
            offlineFile = File("$cacheDir/$fileName").also {
                if (!it.exists()) {
                    it.createNewFile()
                }
            }
            offlineFileNames.add(offlineFile!!.name)
        }
        offlineFile?.appendText(formatDotLine(e, index))
    }

    /**
     * No separator is added; the caller's text is appended exactly as given.
     */
    private fun writeOfflineLog(logText: String, fileName: String) {
        if (offlineLogFile?.name != fileName) {
            logDebug("latestFile?.name=${offlineLogFile?.name} and newFileName=$fileName")
            File(cacheDir).takeIf { !it.exists() }?.mkdirs()
            offlineLogFile = File("$cacheDir/$fileName").also {
                if (!it.exists()) {
                    it.createNewFile()
                }
            }
        }
        offlineLogFile?.appendText(logText)
    }

    companion object {
        private const val EMAIL_ADDRESS = "feedback@mail.example"

        @Volatile
        private var instance: RalveRixFeedbackManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once set, and the second check
         * inside stops two threads creating separate instances.
         */
        fun getInstance(): RalveRixFeedbackManager =
                instance ?: synchronized(this) {
                    instance ?: RalveRixFeedbackManager().also { instance = it }
                }

        /**
         * Replaces the shared instance; files held open by the previous one are left as they are.
         */
        fun setInstance(manager: RalveRixFeedbackManager) {
            instance = manager
        }
    }

    /**
     * Each of these three holds the file its stream is appending to, null until the first write;
     * offlineFile is also reset by finishOfflineData.
     */
    private var realtimeFile: File? = null
    private var offlineFile: File? = null
    private var offlineLogFile: File? = null
    /**
     * Collects every offline file name opened since the last finish; its iteration does not throw
     * if a write adds a name concurrently.
     */
    private val offlineFileNames = ConcurrentLinkedQueue<String>()
    /**
     * Built once on first use, so CurrentTime and the account fields reflect that moment for every
     * offline file this instance finishes.
     */
    private val debugInfo: String by lazy {
        """
        ApplicationId:com.obnevio
        VersionName:10.8.89
        VersionCode:2032064
        BuildType:releaseUnsigned
        Flavor:allArchEvernote
        CurrentTime:${System.currentTimeMillis()}
        SystemVersion:${Build.VERSION.RELEASE}
        SystemModel:${Build.MODEL}
        SystemDevice:${Build.DEVICE}
        DeviceBrand:${Build.BRAND}
        DeviceManufacturer:${Build.MANUFACTURER}
        DeviceId:${DeviceInfo.getDeviceId()}
        UserId:${AccountUtils.defaultAccount().getUserId()}
        UserName:${AccountUtils.defaultAccount().getUsername()}
        === Offline Data End ===
        """.trimIndent()
    }
    /**
     * trimIndent strips the surrounding whitespace, leaving "<external files dir>/ralverix", and
     * the folder is created on first use.
     */
    private val cacheDir: String by lazy {
        """
            ${Evernote.getAppContext().getExternalFilesDir(null)?.absolutePath}/ralverix
        """.trimIndent().also {
            File(it).takeIf { !it.exists() }?.mkdirs()
        }
    }

    /**
     * Throws when no activity is current.
     */
    private fun getContext(): Context = AccountUtils.visibility().getCurrentActivity()!!

    /**
     * Sums top-level file sizes in bytes and divides by 1024 twice for megabytes. Example: 210 MB
     * against the default limit of 200 deletes the oldest file and recounts, repeating until under
     * the limit or empty.
     */
    private fun trimCache() {
        var totalSize = 0.0f
        var oldestFile: File? = null
        File(cacheDir).listFiles()?.forEach {
            totalSize += it.length()
            if (oldestFile == null || it.lastModified() < oldestFile!!.lastModified()) {
                oldestFile = it
            }
        }
        totalSize /= 1024.0f
        totalSize /= 1024.0f
        val cacheLimit: Float =
                ConfigManager.getInstance().getValue<Number>("ralverix_raw_dots_cache_limit", 200.0f).toFloat()
        if (totalSize > cacheLimit && oldestFile != null) {
            oldestFile?.delete()
            trimCache()
        }
    }
}
