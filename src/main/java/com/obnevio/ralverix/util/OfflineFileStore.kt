/*
 * Stores pen dot data for each notebook page in files under a per-account "ralverix" directory,
 * with one directory per notebook and one per page, plus a flat "offline" directory for whole-file
 * text. Each page has base.json, which holds gzip-compressed JSON lines of dots that are already
 * uploaded. New dots go to patch.json as plain JSON lines, and patch_temp.json is a snapshot of
 * patch.json taken for syncing. readPageDots merges base, patch_temp and patch, filling base and
 * patch from the database the first time a page has no base file; readDotsToSync moves patch into
 * patch_temp, and syncPatchDots folds patch_temp into base and deletes it. Appends to patch and
 * the patch-to-temp move share the object's lock.
 */
package com.obnevio.ralverix.util

import com.alibaba.fastjson.JSON
import com.evernote.task.ui.presenter.SwitchConsumerAdapter
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import logging3.Timber as AppLogger
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object OfflineFileStore {
    /**
     * Recomputed on every access, so it follows the account that is currently signed in.
     */
    val offlineDir: String
        get() = "${rootDirPath()}/offline".trim()

    private var currentBaseFile: File? = null
    private var currentBaseText: String = ""
    private var currentPatchFile: File? = null
    private var currentPatchPath = ""

    /**
     * 从数据库读取页的点阵，已上传的写入base文件，未上传的写入patch文件
     */
    private fun queryPageIdAndSubscribe(
        noteGuid: String,
        pageId: Int,
        pageGuid: String?,
        resultCallback: ((Boolean) -> Unit)?
    ) {
        // The query is subscribed on the RxJava io scheduler, so this method returns before
        // resultCallback fires.
        RalveRixNotebookDatabase.queryPageIdData(noteGuid, pageId, pageGuid).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(
                SwitchConsumerAdapter({ dots: Any? -> dots as ArrayList<RalveRixDotData>
                    // Splits the page's dots by upload state: UPLOADED dots go to needs and end up
                    // compressed in base.json, while every other state goes to noNeeds and is
                    // appended to patch.json. For example, 10 dots with 7 uploaded put 7 in base
                    // and 3 in patch.
                    val group = dots.groupBy {
                        it.uploadEnum
                    }
                    val needs = mutableListOf<RalveRixDotData>()
                    val noNeeds = mutableListOf<RalveRixDotData>()
                    group.keys.forEach {
                        if (it == RalveRixDotData.UploadEnum.UPLOADED) {
                            group[it]?.let {
                                needs.addAll(it)
                            }
                        } else {
                            group[it]?.let {
                                noNeeds.addAll(it)
                            }
                        }
                    }
                    AppLogger.i { "initBaseDotsFile noteGuid:${noteGuid} pageId:${pageId} pageGuid:${pageGuid} dots:${dots.size} uploadedDots:${needs.size} unUploadedDots:${noNeeds.size}" }
                    // The patch write runs first, and the base write is nested so it starts only
                    // after the patch write has reported. isCreateBase true makes writeDotsInBase
                    // create an empty base.json even when needs is empty, which marks the page as
                    // initialised for readPageDots.
                    writeDotsInPatch(noNeeds, { writeSuccess ->
                        AppLogger.i { "initBaseDotsFile writeDotsInPatch $writeSuccess" }
                        writeDotsInBase(noteGuid, pageId, pageGuid, dots = ArrayList(needs), { isSuccess ->
                            AppLogger.i { "initBaseDotsFile writeDotsInBase $isSuccess" }
                            // Reports true only when both writes reported true.
                            resultCallback?.invoke(isSuccess && writeSuccess)
                        }, true)
                    })

                }, 9),
                io.reactivex.functions.Consumer<Throwable> {
                    // A query error reports false, and nothing is written to either file.
                    AppLogger.e(it) { "initBaseDotsFile onFailure noteGuid:${noteGuid} pageId:${pageId} pageGuid:${pageGuid}" }
                    resultCallback?.invoke(false)
                },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Emits one list of the page's dots and then completes. If base.json is missing, the page is
     * first rebuilt from the database. The files are read in the callback whatever the rebuild
     * reported, so the emitted list holds whatever the files contain at that point.
     */
    fun readPageDots(
        pageId: Int,
        pageGuid: String?,
        noteGuid: String,
        emitter: io.reactivex.ObservableEmitter<ArrayList<RalveRixDotData>>
    ) {
        val result = ArrayList<RalveRixDotData>()
        // Page key: a null or empty guid, or one equal to pageId, falls back to the numeric id.
        // For example, pageId 3 with guid "3" or null uses directory "3", while guid "p7" uses
        // "p7". The same rule is repeated in pagePrimaryKey and the other public methods, and all
        // copies must agree or one page splits into two directories.
        val nowPageGuid = if (pageGuid.isNullOrEmpty() || pageGuid == pageId.toString()) {
            pageId.toString()
        } else {
            pageGuid
        }
        val basePath = basePath(noteGuid, nowPageGuid)
        val baseFile = File(basePath)
        if (baseFile.exists()) {
            AppLogger.i { "readPageDots noteGuid:${noteGuid} pageId:${pageId} pageGuid:${pageGuid} file exists :${result.size}" }
            collectDotsFromFiles(result, baseFile, noteGuid, nowPageGuid)
            emitter.onNext(result)
            emitter.onComplete()
        } else {
            queryPageIdAndSubscribe(noteGuid, pageId, pageGuid, {
                collectDotsFromFiles(result, baseFile, noteGuid, nowPageGuid)
                emitter.onNext(result)
                emitter.onComplete()
            })
        }
    }

    /**
     * 读取点阵信息
     * @param list ArrayList<RalveRixDotData> 承接点阵数据
     * @param baseFile File 基础的点阵文件
     * @param noteGuid String 智能本Id
     * @param pagePrimary String 页码
     */
    internal fun collectDotsFromFiles(
        list: ArrayList<RalveRixDotData>,
        baseFile: File?,
        noteGuid: String,
        pagePrimary: String
    ) {
        // patch_temp and patch are read even when base is absent or unreadable, each with its own
        // failure handling, so one corrupt file does not drop the others.
        val patchFile = File(patchPath(noteGuid, pagePrimary))
        val patchTempFile = File(patchTempPath(noteGuid, pagePrimary))
        list.addAll(runCatching {
            if (baseFile != null && baseFile.exists()) {
                // base.json holds gzip bytes mapped one-to-one onto ISO-8859-1 characters and
                // appended with the default UTF-8 encoding. Reading it as UTF-8 text and
                // re-encoding it as ISO-8859-1 restores the original gzip bytes. An empty base
                // file skips decompression and yields no dots.
                var baseText = baseFile.readText()
                if (baseText.isNotEmpty()) {
                    val outputBuffer = ByteArrayOutputStream()
                    val inputBuffer = ByteArrayInputStream(baseText.toByteArray(Charsets.ISO_8859_1))
                    val gzipStream = GZIPInputStream(inputBuffer)
                    val chunk = ByteArray(256)
                    // Each appendTextInBase call adds one complete gzip member, so the file is a
                    // run of members. GZIPInputStream continues into the following members, and
                    // this loop drains until read returns -1, giving all appends as one text.
                    while (true) {
                        val size = gzipStream.read(chunk)
                        if (size < 0) {
                            break
                        }
                        outputBuffer.write(chunk, 0, size)
                    }
                    baseText = outputBuffer.toString()
                }
                // One JSON dot per line; blank lines, such as the trailing one left by dotToJson's
                // newline, are skipped. Any parse error drops every base dot and is logged by
                // onFailure.
                val dots = baseText.lines().filter { it.isNotEmpty() }.map { JSON.parseObject(it, RalveRixDotData::class.java) }
                AppLogger.i { "readDotsInBaseFile dots:${dots.size} " }
                dots
            } else {
                emptyList()
            }
        }.onFailure {
            AppLogger.e(it) { "readDotsInBaseFile result onFailure" }
        }.getOrNull() ?: emptyList())
        // Lists are concatenated in the order base, patch_temp, patch, without removing
        // duplicates.
        list.addAll(readDotsFromFile(patchTempFile))
        list.addAll(readDotsFromFile(patchFile))
    }

    /**
     * 从文件中读取信息
     * @param file File 文件
     * @return List<RalveRixDotData> 从文件中读取的点阵信息
     */
    private fun readDotsFromFile(
        file: File
    ): List<RalveRixDotData> {
        // A missing file gives an empty list, and an exception on any line discards every dot
        // already read from that file.
        return runCatching {
            if (file.exists()) {
                val result = mutableListOf<RalveRixDotData>()
                file.forEachLine {
                    val map = JSON.parseObject(it, RalveRixDotData::class.java)
                    result.add(map)
                }
                AppLogger.i { "readDotsInFile fileName:${file.name} result:${result.size} " }
                result
            } else {
                emptyList()
            }
        }.onFailure {
            AppLogger.e(it) { "readDotsInFile fileName:${file.name} onFailure" }
        }.getOrNull() ?: emptyList()
    }

    /**
     * 将点阵追加到base文件，base文件不存在时先从数据库初始化
     */
    fun writeDotsInBase(
        noteGuid: String,
        pageId: Int,
        pageGuid: String?,
        dots: ArrayList<RalveRixDotData>?,
        resultCallback: ((Boolean) -> Unit)?,
        isCreateBase: Boolean
    ) {
        // Same page-key rule as readPageDots.
        val nowPageGuid = if (pageGuid.isNullOrEmpty() || pageGuid == pageId.toString()) {
            pageId.toString()
        } else {
            pageGuid
        }
        // With nothing to append, isCreateBase true still creates the page directory and an empty
        // base.json; this is how queryPageIdAndSubscribe marks a page that has no uploaded dots.
        // The callback reports true either way.
        if (dots.isNullOrEmpty()) {
            if (isCreateBase) {
                ensureDirectory(pageDirPath(noteGuid, nowPageGuid))
                ensureFile(basePath(noteGuid, nowPageGuid))
            }
            resultCallback?.invoke(true)
            return
        }
        //判断文件是否存在
        if (!File(basePath(noteGuid, nowPageGuid)).exists() && !isCreateBase) {
            AppLogger.i { "writeDotsInBase noteGuid:${noteGuid} pageId:${pageId} pageGuid:${pageGuid} baseFile not exits" }
            // A missing base with isCreateBase false means the page was never loaded, so it is
            // first rebuilt from the database, and the new dots are appended whatever the rebuild
            // reported. The rebuild calls back into this method with isCreateBase true, which
            // skips this branch and so cannot recurse.
            queryPageIdAndSubscribe(noteGuid, pageId, pageGuid, { isSuccess ->
                appendTextInBase(
                    noteGuid,
                    nowPageGuid,
                    dots.joinToString("") { dotToJson(it) },
                    resultCallback
                )
            })
        } else {
            //存在 追加点阵信息
            AppLogger.i { "writeDotsInBase noteGuid:${noteGuid} pageId:${pageId} pageGuid:${pageGuid} baseFile exits" }
            appendTextInBase(
                noteGuid,
                nowPageGuid,
                dots.joinToString("") { dotToJson(it) },
                resultCallback
            )
        }
    }

    /**
     * 通过asyncQuery写入patch文件
     */
    fun writeDotsInPatch(dots: List<RalveRixDotData>?, resultCallback: ((Boolean) -> Unit)?) {
        // Null or empty input reports false without touching any file.
        if (dots.isNullOrEmpty()) {
            resultCallback?.invoke(false)
            return
        }
        // The write itself runs inside asyncQuery; this runCatching covers only building and
        // subscribing, and a failure there reports false.
        runCatching {
            RalveRixNotebookDatabase.asyncQuery {
                writeDotsToPatch(dots, resultCallback)
            }.subscribe()
        }.onFailure {
            AppLogger.e(it) {
                "writeDotInPatch onFailure noteGuid:${dots.first().notebook} pagePrimary:${pagePrimaryKey(dots.first())}"
            }
            resultCallback?.invoke(false)
        }
    }

    /**
     * 将点阵追加写入patch文件
     */
    fun writeDotsToPatch(
        dots: List<RalveRixDotData>?,
        resultCallback: ((Boolean) -> Unit)?
    ) {
        if (dots.isNullOrEmpty()) {
            resultCallback?.invoke(false)
            return
        }
        runCatching {
            // Every dot is written to the file of the first dot's notebook and page, so a call
            // must carry dots of one page only; any others would land in the first dot's file.
            val noteGuid = dots.first().notebook
            val pagePrimary = pagePrimaryKey(dots.first())
            // The directory and file are created on demand, which also recreates patch.json after
            // readDotsToSync has moved it away.
            ensureDirectory(pageDirPath(noteGuid, pagePrimary))
            val patchPath = patchPath(noteGuid, pagePrimary)
            ensureFile(patchPath)
            val patchFile = getCurrentPatchFile(patchPath)
            val patchLines = dots.joinToString("") { dotToJson(it) }
            // The append holds the same object lock that readDotsToSync takes for copying and
            // deleting patch.json, so dots cannot be appended between that copy and that delete.
            synchronized(this) { patchFile.appendText(patchLines) }
            resultCallback?.invoke(true)
        }.onFailure {
            AppLogger.e(it) {
                "syncWriteDotsInPatch onFailure noteGuid:${dots.first().notebook} pagePrimary:${pagePrimaryKey(dots.first())}"
            }
            resultCallback?.invoke(false)
        }
    }

    /**
     * 将patch_temp文件的内容追加到base文件，完成后删除patch_temp文件
     */
    fun syncPatchDots(
        noteGuid: String,
        pageId: Int,
        pageGuid: String?,
        onResult: ((Boolean) -> Unit)?
    ) {
        val nowPageGuid = if (pageGuid.isNullOrEmpty() || pageGuid == pageId.toString()) {
            pageId.toString()
        } else {
            pageGuid
        }
        runCatching {
            val patchTempFile = File(patchTempPath(noteGuid, nowPageGuid))
            // A missing or empty patch_temp means nothing is pending, so this reports true with no
            // base write.
            if (patchTempFile.exists() && patchTempFile.length() > 0) {
                // The whole patch_temp text, in plain JSON lines, is compressed and appended to
                // base as one gzip member; the callback then deletes patch_temp and forwards the
                // append result.
                appendTextInBase(noteGuid, nowPageGuid, patchTempFile.readText(), { resultSuccess ->
                    patchTempFile.delete()
                    onResult?.invoke(resultSuccess)
                    AppLogger.i { "【点阵文件】同步点阵成功 删除patchTempFile:${patchTempFile.toRelativeOfflinePath()}" }
                })
            } else {
                onResult?.invoke(true)
            }
        }.onFailure {
            onResult?.invoke(false)
            AppLogger.e(it) {
                "【点阵文件】同步点阵onFailure noteGuid:${noteGuid} pagePrimary:${nowPageGuid}"
            }
        }
    }

    /**
     * 根据noteId返回当前需要上传的PageId集合
     */
    fun searchNeedUploadPages(noteGuid: String): ArrayList<String> {
        // Returns the names of page directories, which are page keys (numeric id or guid), whose
        // patch data is non-empty; an error gives an empty list.
        val result = ArrayList<String>()
        return runCatching {
            val noteDir = File(noteDirPath(noteGuid))
            if (noteDir.exists() && noteDir.isDirectory) {
                noteDir.listFiles()?.forEach { pageDir ->
                    if (pageDir.isDirectory) {
                        val files = pageDir.listFiles()
                        // Only the first patch.json or patch_temp.json that the directory listing
                        // yields is length-checked.
                        val hasPatch = files?.firstOrNull { it.name.equals("patch.json") || it.name.equals("patch_temp.json") }
                        if (hasPatch != null && hasPatch.length() > 0) {
                            result.add(pageDir.name)
                            AppLogger.i { "searchNeedUploadPageInFile need upload noteGuid:${noteGuid}  pageGuid:${pageDir.name}" }
                        }
                    }
                }
            }
            result
        }.onFailure {
            AppLogger.e(it) {
                "searchNeedUploadPageInFile onFailure noteGuid:${noteGuid}"
            }
        }.getOrNull() ?: ArrayList()
    }

    /**
     * 读取patch_temp文件是否存在 存在则返回patch_temp 否则返回patch文件
     */
    fun readDotsToSync(noteGuid: String, pageId: Int, pagePrimary: String?): List<RalveRixDotData> {
        val nowPagePrimary =
            if (pagePrimary.isNullOrEmpty() || pagePrimary == pageId.toString()) pageId.toString() else pagePrimary
        val patchTempFile = File(patchTempPath(noteGuid, nowPagePrimary))
        return runCatching {
            // A non-empty patch_temp is a snapshot from an earlier sync that has not yet been
            // merged or deleted, so it is returned again unchanged and patch.json is left alone.
            // New dots keep collecting in patch.json until syncPatchDots or deletePatchTempFile
            // clears the snapshot.
            if (patchTempFile.exists() && patchTempFile.length() > 0) {
                AppLogger.i { "readDotsInPatchToSync  noteGuid:${noteGuid},pagePrimary:${nowPagePrimary} has not sync patchTempFile length:${patchTempFile.length()}" }
                readDotsFromFile(File(patchTempPath(noteGuid, nowPagePrimary)))
            } else {
                val patchFile = File(patchPath(noteGuid, nowPagePrimary))
                if (patchFile.exists() && patchFile.length() > 0) {
                    // copyTo with overwrite false throws if the target exists, so an empty
                    // leftover patch_temp is removed first; any throw is caught below and yields
                    // an empty list.
                    if (patchTempFile.exists() && patchTempFile.length() <= 0) {
                        patchTempFile.delete()
                        AppLogger.i { "【点阵文件】同步点阵文件，删除无效patchTempFile:${patchTempFile.toRelativeOfflinePath()}" }
                    }
                    // The copy and delete run under the lock that writeDotsToPatch appends with,
                    // so patch.json is snapshotted and emptied as one step relative to those
                    // writes; the next write recreates it.
                    synchronized(this) {
                        patchFile.copyTo(patchTempFile, false)
                        patchFile.delete()
                    }
                    AppLogger.i { "【点阵文件】同步点阵文件，删除patchFile:${patchFile.toRelativeOfflinePath()}" }
                    readDotsFromFile(File(patchTempPath(noteGuid, nowPagePrimary)))
                } else {
                    AppLogger.i { "【点阵文件】同步点阵文件,没有点阵同步 noteGuid:${noteGuid},pagePrimary:${nowPagePrimary}" }
                    emptyList<RalveRixDotData>()
                }
            }
        }.onFailure {
            AppLogger.e(it) {
                "【点阵文件】同步点阵文件onFailure noteGuid:${noteGuid},pagePrimary:${nowPagePrimary}"
            }
        }.getOrNull() ?: emptyList()

    }

    /**
     * Drops the snapshot without merging it into base, unlike syncPatchDots; the next
     * readDotsToSync then snapshots patch.json afresh.
     */
    fun deletePatchTempFile(noteGuid: String, pageId: Int, pagePrimary: String?) {
        val nowPagePrimary =
            if (pagePrimary.isNullOrEmpty() || pagePrimary == pageId.toString()) pageId.toString() else pagePrimary
        runCatching {
            val patchTempFile = File(patchTempPath(noteGuid, nowPagePrimary))
            if (patchTempFile.exists()) {
                patchTempFile.delete()
                AppLogger.i { "【点阵文件】删除patchTempFile:${patchTempFile.toRelativeOfflinePath()}" }
            }
        }.onFailure {
            AppLogger.e(it) {
                "【点阵文件】删除patchTempFile onFailure noteGuid:${noteGuid} pagePrimary:${nowPagePrimary}"
            }
        }
    }

    /**
     * Removes the notebook's whole directory, including every page's base, patch and patch_temp;
     * failures are only logged.
     */
    fun deleteNoteFile(noteGuid: String) {
        runCatching {
            val noteDir = File(noteDirPath(noteGuid))
            noteDir.deleteRecursively()
            AppLogger.i { "【点阵文件】删除智能本文件:${noteDir.toRelativeOfflinePath()}" }
        }.onFailure {
            AppLogger.e(it) {
                "【点阵文件】删除智能本文件onFailure:${noteGuid}"
            }
        }
    }

    /**
     * pageGuid is used directly as the directory name, with no pageId fallback, so callers must
     * pass the page key.
     */
    fun deletePageFile(noteGuid: String, pageGuid: String) {
        runCatching {
            val pageFile = File(pageDirPath(noteGuid, pageGuid))
            pageFile.deleteRecursively()
            AppLogger.i { "【点阵文件】删除页文件:${pageFile.toRelativeOfflinePath()}" }
        }.onFailure {
            AppLogger.e(it) {
                "【点阵文件】删除页文件onFailure ${noteGuid} ${pageGuid}"
            }
        }
    }

    /**
     * Layout is root/noteGuid/pageKey, and the root comes from the current account, so paths built
     * under one account point into that account's tree only.
     */
    fun pageDirPath(noteGuid: String, pageGuid: String): String =
        "${noteDirPath(noteGuid)}/$pageGuid"

    private fun noteDirPath(noteGuid: String): String {
        return "${rootDirPath()}/$noteGuid"
    }

    private fun basePath(noteGuid: String, pageGuid: String): String {
        return pageDirPath(noteGuid, pageGuid) + "/base.json"
    }

    private fun patchPath(noteGuid: String, pageGuid: String): String {
        return pageDirPath(noteGuid, pageGuid) + "/patch.json"
    }

    private fun patchTempPath(noteGuid: String, pageGuid: String): String {
        return pageDirPath(noteGuid, pageGuid) + "/patch_temp.json"
    }

    /**
     * Resolved on each call from the current account's user id, so every path method and
     * offlineDir follow account switches.
     */
    private fun rootDirPath(): String =
        "${AccountUtils.file().getAccountDirPath(AccountUtils.accountManager().getCurrentAccount().getUserId(), false)}/ralverix".trim()

    /**
     * Applies the page-key rule to a dot's own page and pageGuid; for example, page 5 with
     * pageGuid "5" gives "5", and page 5 with pageGuid "g1" gives "g1".
     */
    private fun pagePrimaryKey(dot: RalveRixDotData): String {
        val page = dot.page
        val pageGuid = dot.pageGuid
        return if (pageGuid.isNullOrEmpty() || page.toString() == pageGuid.toString()) {
            page.toString()
        } else {
            pageGuid.toString()
        }
    }

    @Synchronized
    private fun getCurrentPatchFile(path: String): File {
        if (currentPatchPath.isEmpty() || path != currentPatchPath) {
            currentPatchFile = File(path)
            currentPatchPath = path
            AppLogger.i { "current patch file:$path" }
        }
        return currentPatchFile ?: run {
            val file = File(path)
            AppLogger.i { "current patch file:$path" }
            currentPatchFile = file
            currentPatchPath = path
            file
        }
    }

    private fun ensureDirectory(path: String) {
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    /**
     * Same caching as getCurrentPatchFile, with currentBaseText storing the base path.
     */
    @Synchronized
    private fun getCurrentBaseFile(path: String): File {
        if (currentBaseText.isEmpty() || path != currentBaseText) {
            currentBaseFile = File(path)
            AppLogger.i { "current base file:$path" }
            currentBaseText = path
        }
        return currentBaseFile ?: run {
            val file = File(path)
            AppLogger.i { "current base file:$path" }
            currentBaseFile = file
            currentBaseText = path
            file
        }
    }

    /**
     * One compact JSON object plus a newline per dot, which is the line format both readers split
     * on.
     */
    private fun dotToJson(dot: RalveRixDotData): String =
        JSON.toJSONString(dot) + "\n"

    /**
     * createNewFile needs the parent directory to exist, which is why callers run ensureDirectory
     * first; an existing file is kept as it is.
     */
    private fun ensureFile(path: String) {
        val file = File(path)
        if (!file.exists()) {
            file.createNewFile()
        }
    }


    /**
     * 压缩文本并追加到base文件
     */
    private fun appendTextInBase(noteGuid: String, pagePrimary: String, text: String, resultCallback: ((Boolean) -> Unit)?) {
        // Creating the files, compressing and appending all run inside asyncQuery. The inner
        // runCatching turns any failure there into false for the callback, and the outer one
        // handles a failure to schedule.
        runCatching {
            RalveRixNotebookDatabase.asyncQuery {
                val isSuccess = runCatching {
                val basePath = prepareBaseFile(noteGuid, pagePrimary)
                val baseFile = getCurrentBaseFile(basePath)
                var newText = text
                if (newText.isNotEmpty()) {
                    val compressedBuffer = ByteArrayOutputStream()
                    // use closes the gzip stream, which writes its trailer, so the buffer holds a
                    // complete member only after this block.
                    GZIPOutputStream(compressedBuffer).use { outputStream ->
                        outputStream.write(newText.toByteArray())
                    }
                    // ISO-8859-1 maps each byte 0–255 to one character, so the bytes survive the
                    // conversion to text; collectDotsFromFiles does the reverse.
                    newText = compressedBuffer.toString("ISO-8859-1")
                }
                // Earlier content is never rewritten, so base grows by one gzip member per
                // non-empty call; empty text appends nothing.
                baseFile.appendText(newText)
                AppLogger.i { "appendTextInBase noteGuid:${noteGuid} pageGuid:${pagePrimary}" }
                }.onFailure {
                    AppLogger.e(it) { "appendTextInBase onFailure noteGuid:${noteGuid}" }
                }.isSuccess
                resultCallback?.invoke(isSuccess)
            }.subscribe()
        }.onFailure {
            resultCallback?.invoke(false)
            AppLogger.e(it) { "appendTextInBase onFailure noteGuid:${noteGuid}" }
        }
    }

    /**
     * Creates the page directory and an empty base.json if needed, then returns the base path.
     */
    private fun prepareBaseFile(noteGuid: String, pagePrimary: String): String {
        ensureDirectory(pageDirPath(noteGuid, pagePrimary))
        val basePath = basePath(noteGuid, pagePrimary)
        ensureFile(basePath)
        return basePath
    }

    /**
     * 创建离线文件
     */
    fun createOfflineFile(filePath: String, text: String): String {
        // Only offlineDir is created, so filePath must lie in it or in another existing directory.
        // writeText replaces any existing content. Errors are logged and the path is returned
        // anyway.
        try {
            ensureDirectory(offlineDir)
            ensureFile(filePath)
            val file = File(filePath)
            file.writeText(text)
        } catch (ex: Throwable) {
            if (logging3.Timber.isLoggable(6, null)) {
                logging3.Timber.log(6, null, null, "[EVER_PIN] - createSyncOfflineFile error = $ex")
            }
        }
        return filePath
    }

    /**
     * fileName is resolved inside offlineDir. A missing file is created empty, so both a new file
     * and one that cannot be read give an empty string.
     */
    fun readOfflineDotFile(fileName: String): String {
        var temp = ""
        val filePath = "${offlineDir}/$fileName"
        try {
            ensureDirectory(offlineDir)
            ensureFile(filePath)
            temp = FileUtils2.readFileText(File(filePath)).toString()
            if (logging3.Timber.isLoggable(6, null)) {
                logging3.Timber.log(6, null, null, "[EVER_PIN] - readOfflineDotDataFromFile data = $temp")
            }
        } catch (ex: Throwable) {
            if (logging3.Timber.isLoggable(6, null)) {
                logging3.Timber.log(6, null, null, "[EVER_PIN] - createSyncOfflineFile error = $ex")
            }
        }
        return temp
    }

    /**
     * Lists every entry of offlineDir, creating it first; a null from listFiles or any error gives
     * an empty list.
     */
    fun listOfflineFiles(): List<File> {
        return try {
            ensureDirectory(offlineDir)
            val directory = File(offlineDir).listFiles()
            directory?.toList() ?: emptyList()
        } catch (ex: Throwable) {
            if (logging3.Timber.isLoggable(6, null)) {
                logging3.Timber.log(6, null, null, "[EVER_PIN] - getAllOfflineFileNames error = $ex")
            }
            listOf()
        }
    }

    private fun File.toRelativeOfflinePath(): String {
        // This shortens paths for logs. For example, ".../ralverix/n1/3/patch.json" becomes
        // "n1/3/patch.json". With no "ralverix/", the full path is returned.
        return this.absolutePath.substringAfter("ralverix/")
    }
}
