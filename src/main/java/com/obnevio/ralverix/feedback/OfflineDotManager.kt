/*
 * Records pen dots and logs into per-page files under an app-specific ralverix directory and
 * packages them for feedback. The realtime, offline and log writers each keep a current target
 * file and switch only when the computed name changes. Offline files begin with an offlinetemp
 * prefix and stay queued until flushPendingFiles appends device info and renames them.
 * cleanUpCache and flushPendingFiles return lazy Singles that do nothing until subscribed.
 */
package com.obnevio.ralverix.feedback

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.ble.pen.PenDot
import app.print.ZipUtils
import com.evernote.Evernote
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ralverix.connect.RalveRixConnectPresenter
import com.obnevio.ralverix.data.RalveRixDataBase
import com.obnevio.ralverix.util.ProgressDialogHelper
import io.reactivex.Single
import logging3.Timber as Logger
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 这个类用来管理离线点
 */
class OfflineDotManager {
    /**
     * The shared instance lives in a volatile field; getInstance returns null until setInstance
     * stores one, and setInstance returns the companion so calls can chain.
     */
    companion object {
        @Volatile
        private var instance: OfflineDotManager? = null

        fun getInstance() = instance

        fun setInstance(instance: OfflineDotManager?) = apply {
            this.instance = instance
        }

        /**
         * Uses the currently visible activity; the non-null assertion throws when there is none,
         * and showFeedbackDialog catches that.
         */
        internal fun getContext(): Context = run {
            AccountUtils.visibility().getCurrentActivity()!!
        }

        internal fun sendFeedbackEmail(
            owner: OfflineDotManager,
            notebookGuid: String,
            pageId: Int
        ) {
            // Builds the email intent first, then loads the page's dots from the database, writes
            // them to a file through DotFileWriter, and passes that file together with the intent
            // to FileReadyConsumer.
            val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            emailIntent.data = Uri.parse("mailto:")
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(""))
            emailIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                getContext().getString(R.string.ralverix_feedback_email_title)
            )
            emailIntent.putExtra(
                Intent.EXTRA_TEXT,
                getContext().getString(R.string.ralverix_feedback_email_message)
            )
            emailIntent.type = "message/rfc822"
            // flatMap runs without delaying errors and without a concurrency cap; errors reach
            // ErrorLogConsumer both through doOnError and as the subscriber's error handler.
            RalveRixDataBase.queryPageDots(notebookGuid, pageId, true)
                .flatMap(ListTransformer<Any, Any>(DotFileWriter(owner, notebookGuid, pageId)) as io.reactivex.functions.Function<java.util.ArrayList<com.obnevio.ralverix.bean.RalveRixDotData>, io.reactivex.Observable<File>>, false, Int.MAX_VALUE)
                .doOnError(ErrorLogConsumer)
                .subscribe(FileReadyConsumer(owner, emailIntent, notebookGuid, pageId), ErrorLogConsumer)
        }

        internal fun logFeedbackAdminClick(owner: OfflineDotManager, isContinue: Boolean) {
            // The action name depends on the choice, e.g. true gives
            // click_more_feedback_admin_continue.
            AnalyticsTracker.trackEvent(
                "",
                "note_page",
                "click_more_feedback_admin_${if (isContinue) "continue" else "cancel"}",
                null
            )
        }

        internal fun zipAndSend(
            owner: OfflineDotManager,
            emailIntent: Intent,
            notebookGuid: String,
            pageId: Int
        ) {
            // The timestamp keeps each zip name unique, e.g. notebook g and page 2 give
            // <dir>/g-2-<millis>.zip; cleanUpCache later deletes every .zip file listed there.
            val zipFileName =
                "${owner.getDataDirectory()}/$notebookGuid-$pageId-${System.currentTimeMillis()}.zip"

            // Records whether any of the four candidate files exists; only the existing ones are
            // zipped, and this flag goes to ShareChooserConsumer.
            val hasFileRef = AtomicBoolean(false)

            val fileListString = ArrayList<String>()
            val realTimeFile =
                File("${owner.getDataDirectory()}/realtime-$notebookGuid-$pageId")
            val offlineFile =
                File("${owner.getDataDirectory()}/offline-$notebookGuid-$pageId")
            val rawDotsFile =
                File("${owner.getDataDirectory()}$notebookGuid-$pageId")
            val offlineLogFile =
                File("${owner.getDataDirectory()}/offlinelog-$notebookGuid-$pageId")
            arrayOf(realTimeFile, offlineFile, rawDotsFile, offlineLogFile).forEach {
                if (it.exists()) {
                    hasFileRef.set(true)
                    fileListString.add(it.absolutePath)
                }
            }

            // Zipping runs asynchronously, and a failure goes to ErrorToastConsumer instead of
            // ShareChooserConsumer.
            ZipUtils.zipFilesAsync(fileListString, zipFileName)
                .subscribe(ShareChooserConsumer(owner, hasFileRef, zipFileName, emailIntent), ErrorToastConsumer)
        }
    }

    /**
     * Current target files of the three writers; a writer opens a new file only when the name it
     * computes differs from the stored file's name.
     */
    private var latestOfflineFile: File? = null
    private var latestRealtimeFile: File? = null
    private var latestLogFile: File? = null
    /**
     * Resolved on first access, creating the directory if it is missing; the path has no trailing
     * separator.
     */
    private val dataDirectory by lazy {
        val path = "${Evernote.getAppContext().getExternalFilesDir(null)?.absolutePath}/ralverix"
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        path
    }
    /**
     * Built once on first read, so its CurrentTime reflects the first flush, not later ones.
     */
    private val deviceInfo: String by lazy(DeviceInfoProvider)

    // 离线文件名队列，此队列存储离线点数据的文件名
    private val pendingFileNames = ConcurrentLinkedQueue<String>()

    internal fun getDataDirectory(): String {
        return dataDirectory
    }

    /**
     * Builds the dot text with string templates; a null type or a type ordinal beyond 2 throws,
     * and both save methods swallow that.
     */
    private fun dotToJson(dot: PenDot): String {
        val onlineDotData = """
            {"counter"=${dot.Counter},"SectionID"=${dot.SectionID},"OwnerID"=${dot.OwnerID},"BookID"=${dot.BookID},"PageID"=${dot.PageID},"timelong"=${dot.timelong}${dot.x}${dot.y}${dot.fx}${dot.fy},"force"=${dot.force},"angle"=${dot.angle},"type"=${when (dot.type!!.ordinal) {
            0 -> 0
            1 -> 1
            2 -> 2
            else -> throw NoWhenBranchMatchedException()
        }}
        """.trimIndent()
        return onlineDotData
    }

    /**
     * Deletes every .zip file in the data directory first, then trims the remaining files to the
     * size limit; errors have their stack trace printed and are still passed on.
     */
    fun cleanUpCache() = Single
        .fromCallable(Callable {
            val cacheTrimmer = CacheTrimmer(this)
            // 先清理zip压缩文件
            val fileArray = File(getDataDirectory()).listFiles()
            fileArray?.forEach { file ->
                if (file.name.endsWith(".zip")) {
                    file.delete()
                }
            }
            cacheTrimmer.trim()
        })
        .doOnError(StackTracePrinter)

    internal fun log(message: String) {
        // Writes at level 3 only when that level is loggable, prefixing the message with this
        // class's simple name and "::".
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, this::class.java.simpleName + "::" + message)
        }
    }

    fun saveOfflineDot(dot: PenDot) {
        // Example: dots for page 3 and then page 4 go to offlinetemp-<tag>-3 and then
        // offlinetemp-<tag>-4; any failure is dropped silently.
        val newFileName = "offlinetemp-${RalveRixConnectPresenter.tag}-${dot.PageID}"
        try {
            writeOfflineDot(dot, newFileName)
        } catch (ex: Throwable) {
            // 写入失败时忽略
        }
    }

    private fun writeOfflineDot(dot: PenDot, newFileName: String) {
        // Only names are compared, so returning to an earlier page reopens its existing file and
        // queues its name again.
        if (latestOfflineFile?.name != newFileName) {
            val lastName = latestOfflineFile?.name
            log("latestFile?.name=$lastName and newFileName=$newFileName")

            val offlineDataDir = File(getDataDirectory())
            if (!offlineDataDir.exists()) {
                offlineDataDir.mkdirs()
            }
            val file = File("${getDataDirectory()}/$newFileName")
            if (!file.exists()) {
                file.createNewFile()
            }
            // The new file becomes the target for all following dots, and its name is queued for
            // renaming in flushPendingFiles.
            latestOfflineFile = file
            // 记录待重命名的离线文件名
            pendingFileNames.add(file.name)
        }
        val dotInfo = dotToJson(dot)
        latestOfflineFile?.appendText(dotInfo)
    }

    fun saveRealtimeDot(dot: PenDot) {
        // Follows the same scheme as offline dots but uses a realtime prefix; these files are
        // never queued or renamed.
        val newFileName = "realtime-${RalveRixConnectPresenter.tag}-${dot.PageID}"
        try {
            writeRealtimeDot(dot, newFileName)
        } catch (ex: Throwable) {
            // 写入失败时忽略
        }
    }

    private fun writeRealtimeDot(dot: PenDot, newFileName: String) {
        if (latestRealtimeFile?.name != newFileName) {
            val lastName = latestRealtimeFile?.name
            log("latestFile?.name=$lastName and newFileName=$newFileName")

            val realtimeRealtimeDir = File(getDataDirectory())
            if (!realtimeRealtimeDir.exists()) {
                realtimeRealtimeDir.mkdirs()
            }
            val file = File("${getDataDirectory()}/$newFileName")
            if (!file.exists()) {
                file.createNewFile()
            }
            latestRealtimeFile = file
        }
        val dotInfo = dotToJson(dot)
        latestRealtimeFile?.appendText(dotInfo)
    }

    /**
     * 保存日志的文件
     */
    fun saveLog(log: String, openId: Int) {
        // The log file name is the tag and openId with no prefix, e.g. <tag>-7; write failures are
        // ignored.
        val newFileName = "${RalveRixConnectPresenter.tag}-$openId"
        try {
            writeLogFile(log, newFileName)
        } catch (ex: Throwable) {
            // 写入失败时忽略
        }
    }

    private fun writeLogFile(message: String, newFileName: String) {
        if (latestLogFile?.name != newFileName) {
            val lastName = latestLogFile?.name
            log("latestFile?.name=$lastName and newFileName=$newFileName")

            val logDir = File(getDataDirectory())
            if (!logDir.exists()) {
                logDir.mkdirs()
            }
            val file = File("${getDataDirectory()}/$newFileName")
            if (!file.exists()) {
                file.createNewFile()
            }
            latestLogFile = file
        }
        latestLogFile?.appendText(message)
    }

    /**
     * 将设备信息追加到最新的离线文件，并将临时离线点文件重命名
     */
    fun flushPendingFiles() = Single
        .fromCallable(Callable {
            // Device info goes only into the most recent offline file, and a failure here does not
            // stop the renames.
            try {
                latestOfflineFile?.appendText(deviceInfo)
            } catch (ex: Throwable) {
            }
            pendingFileNames.forEach {
                if (it.startsWith("offlinetemp")) {
                    val path = getDataDirectory() + "/" + it
                    val from = File(path)
                    // Example: .../ralverix/offlinetemp-<tag>-3 becomes
                    // .../ralverix/offline-<tag>-3.
                    val newPath = from.absolutePath.replace("offlinetemp", "offline")
                    val to = File(newPath)
                    from.renameTo(to)
                }
            }
            // All queued names are dropped after the loop, whether or not each rename succeeded.
            pendingFileNames.clear()
        })

    /**
     * A failure such as having no current activity dismisses any progress dialog, and if the
     * throwable has a message, logs it and shows it as a long toast.
     */
    fun showFeedbackDialog(notebookGuid: String, pageId: Int) {
        try {
            AlertDialog.Builder(getContext())
                .setTitle(R.string.ralverix_feedback)
                .setMessage(R.string.ralverix_feedback_message)
                .setPositiveButton(R.string.ok, SendFeedbackListener(this, notebookGuid, pageId))
                .setNegativeButton(R.string.cancel, CancelFeedbackListener(this))
                .setCancelable(true)
                .show()
        } catch (er: Throwable) {
            ProgressDialogHelper.dismissProgressDialog()
            er.message?.let {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, it)
                }
                ToastUtils.show(it, Toast.LENGTH_LONG)
            }
        }
    }

}
