/*
 * Stores favorite notebooks on the app's external storage as a tree: each book has a directory
 * holding meta.json and meta.zip, and each page has a subdirectory holding dots.json and dots.zip.
 * Writers first call the ensure helpers, which create any missing directory or empty file, so
 * readers treat an empty file as "nothing stored yet" and readBookMeta then falls back to the
 * favorite database row. The callback-style entry points run their work inside
 * RalveRixNotebookDatabase.asyncQuery and report results from subscribe. The zip helpers pack one
 * JSON file into its sibling zip, and the zip writers take Base64 text, write the zip and unpack
 * it into the same directory, restoring that JSON.
 */
package com.obnevio.ralverix.util

import codec.Base64Codec
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.serializer.ValueFilter
import com.evernote.Evernote
import com.evernote.edam.util.EDAMUtil
import com.google.gson.Gson
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.bean.FavoriteInfo
import com.obnevio.ralverix.bean.FavoriteMetaBean
import com.obnevio.ralverix.bean.FavoriteMetaPageBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.database.FavoriteDatabase
import com.obnevio.utils.ZipUtils
import io.reactivex.Single
import logging3.Timber as Logger
import app.library.ui.MimeUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object FavoriteFileStore {

    /**
     * Computed once, on first use, and the directory is created at that point, so later path
     * helpers can build on it without checking that it exists.
     */
    private val baseDir by lazy {
        val path = """${Evernote.getAppContext().getExternalFilesDir(null)?.absolutePath}/ralverix/favorite""".trimIndent()
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        path
    }

    /**
     * The guids are inserted into the path unchanged, so the page directory is always a child of
     * its book directory.
     */
    fun getBookDir(favoriteBookGuid: String) = "$baseDir/$favoriteBookGuid"
    fun getPageDir(favoriteBookGuid: String, favoritePageGuid: String) = "$baseDir/$favoriteBookGuid/$favoritePageGuid"

    private fun ensureDir(path: String) {
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    /**
     * meta.json is created empty rather than with JSON content; readBookMeta depends on that empty
     * text to choose its database fallback.
     */
    private fun ensureBookFiles(favoriteBookGuid: String) {
        ensureDir(getBookDir(favoriteBookGuid))
        val meta = File(getMetaPath(favoriteBookGuid))
        if (!meta.exists()) {
            meta.createNewFile()
        }
    }

    /**
     * Creates the book files first, so a page is never created without its book's directory and
     * meta file.
     */
    private fun ensurePageFiles(favoriteBookGuid: String, favoritePageGuid: String) {
        ensureBookFiles(favoriteBookGuid)
        ensureDir(getPageDir(favoriteBookGuid, favoritePageGuid))
        val dots = File(getDotsPath(favoriteBookGuid, favoritePageGuid))
        if (!dots.exists()) {
            dots.createNewFile()
        }
    }

    /**
     * Never throws: a Double or Float is truncated (2.9 gives 2), a String is parsed, and any
     * other value is cast; a failed parse or cast (for example "abc", null or a Long) is logged at
     * priority 5 and gives 0.
     */
    fun toInt(value: Any?): Int {
        return runCatching {
            when (value) {
                is Int -> {
                    value
                }
                is Double -> {
                    value.toInt()
                }
                is Float -> {
                    value.toInt()
                }
                is String -> {
                    value.toInt()
                }
                else -> {
                    value as Int
                }
            }
        }.onFailure {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, it, "RALVERIX getIntValue")
            }
        }.getOrNull() ?: 0
    }

    /**
     * Throws if the map has no "guid" entry or if that entry is not a String.
     */
    fun getPageGuid(page: HashMap<String, Any?>) = page["guid"] as String

    /**
     * Passed to fastjson when meta.json is written; page maps read back through Gson hold their
     * numbers as Double (3.0), and this filter writes cover and oriPageNumber back out as ints
     * (3).
     */
    class PageValueFilter : ValueFilter {
        override fun process(value: Any?, name: String?, propertyValue: Any?): Any? {
            return when (name) {
                "cover", "oriPageNumber" -> {
                    toInt(propertyValue)
                }
                else -> {
                    propertyValue
                }
            }
        }
    }

    /**
     * Produces the map form kept in FavoriteMetaBean.pages; its keys must match the names that
     * PageValueFilter checks.
     */
    fun FavoriteMetaPageBean.toMap(): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        map["guid"] = guid
        map["cover"] = cover
        map["oriPageNumber"] = oriPageNumber
        map["degreeRotation"] = degreeRotation
        return map
    }

    private fun getMetaPath(favoriteBookGuid: String) = "${getBookDir(favoriteBookGuid)}/meta.json"

    /**
     * Calling ensureBookFiles first makes readText safe on a new book, because a missing meta.json
     * becomes an empty file that selects the database fallback.
     */
    fun readBookMeta(favoriteBookGuid: String): FavoriteMetaBean {
        ensureBookFiles(favoriteBookGuid)
        val meta = File(getMetaPath(favoriteBookGuid))
        val text = meta.readText()
        val obj =
            if (text.isEmpty()) {
                val favoriteInfo = FavoriteDatabase.queryFavorite(favoriteBookGuid)
                // The fallback has no pages list, so callers must handle pages being null.
                FavoriteMetaBean(favoriteInfo.guid, favoriteInfo.sortOperationTime, favoriteInfo.updateTime)
            } else {
                Gson().fromJson(text, FavoriteMetaBean::class.java)
            }
        return obj
    }

    @Throws(IOException::class)
    fun writeBookMeta(favoriteBookGuid: String, favoriteMetaBean: FavoriteMetaBean) {
        ensureBookFiles(favoriteBookGuid)
        val meta = File(getMetaPath(favoriteBookGuid))
        if (meta.exists()) {
            meta.delete()
            meta.createNewFile()
        }
        val str = JSON.toJSONString(favoriteMetaBean, PageValueFilter())
        meta.writeText(str)
    }

    private fun getMetaZipPath(favoriteBookGuid: String) = "${getBookDir(favoriteBookGuid)}/meta.zip"

    @Throws(IOException::class)
    fun writeMetaZip(favoriteBookGuid: String, meta: String) {
        ensureDir(getBookDir(favoriteBookGuid))
        val data = meta.toByteArray()
        // The incoming text is Base64 and is decoded to the raw zip bytes before it is written.
        val bytes = Base64Codec.decode(data, 0, data.size, 0)
        val file = File(getMetaZipPath(favoriteBookGuid))
        if (file.exists()) {
            file.delete()
            file.createNewFile()
        }
        file.writeBytes(bytes)
        ZipUtils.unzip(file, getBookDir(favoriteBookGuid))
    }

    /**
     * Throws if meta.zip has not been written or downloaded yet.
     */
    fun readMetaZipBytes(favoriteBookGuid: String): ByteArray {
        val zip = File(getMetaZipPath(favoriteBookGuid))
        return zip.readBytes()
    }

    /**
     * Hex text of the EDAMUtil.hash digest of meta.zip's current bytes; it changes whenever
     * zipBookMeta or writeMetaZip rewrites that file.
     */
    fun getBookZipHash(favoriteGuid: String): String {
        val zip = File(getMetaZipPath(favoriteGuid))
        val bytes = zip.readBytes()
        val hash = EDAMUtil.hash(bytes)
        return EDAMUtil.bytesToHex(hash)
    }

    // dots.json
    private fun getDotsPath(favoriteBookGuid: String, favoritePageGuid: String) = "${getPageDir(favoriteBookGuid, favoritePageGuid)}/dots.json"

    /**
     * The length check matters because ensurePageFiles leaves an empty dots.json, which counts as
     * having no dots.
     */
    fun hasDots(favoriteBookGuid: String, favoritePageGuid: String): Boolean {
        val dots = File(getDotsPath(favoriteBookGuid, favoritePageGuid))
        return dots.exists() && dots.length() > 0
    }

    /**
     * Overwrites the page's dots.json with the whole list serialized by fastjson.
     */
    private fun writeDotsFor(favoriteBookGuid: String, favoritePageGuid: String, dots: ArrayList<RalveRixDotData>) {
        ensurePageFiles(favoriteBookGuid, favoritePageGuid)
        val dots2 = File(getDotsPath(favoriteBookGuid, favoritePageGuid))
        val str = JSON.toJSONString(dots)
        dots2.writeText(str)
    }

    @Throws(IOException::class)
    fun writeDotsZip(favoriteGuid: String, favoritePageGuid: String, dataStr: String) {
        ensureDir(getPageDir(favoriteGuid, favoritePageGuid))
        val data = dataStr.toByteArray()
        val content = Base64Codec.decode(data, 0, data.size, 0)
        val zip = File(getDotsZipPath(favoriteGuid, favoritePageGuid))
        if (zip.exists()) {
            zip.delete()
            zip.createNewFile()
        }
        zip.writeBytes(content)
        // unzip zipFile to path
        ZipUtils.unzip(zip, getPageDir(favoriteGuid, favoritePageGuid))
    }

    private fun getDotsZipPath(
        favoriteBookGuid: String,
        favoritePageGuid: String
    ) = "${getPageDir(favoriteBookGuid, favoritePageGuid)}/dots.zip"

    /**
     * Throws if dots.zip has not been produced for this page.
     */
    fun readDotsZipBytes(favoriteBookGuid: String, favoritePageGuid: String): ByteArray {
        val zip = File(getDotsZipPath(favoriteBookGuid, favoritePageGuid))
        return zip.readBytes()
    }

    /**
     * onResult always receives a list: if the file is empty, unparseable or parses to null, the
     * error is logged where one is raised and the list stays empty.
     */
    fun readPageDots(
        favoriteBookGuid: String,
        favoritePageGuid: String,
        onResult: (ArrayList<RalveRixDotData>) -> Unit
    ) {
        // Filled inside the async block and read again in subscribe, so both work on the same
        // list.
        val dots = arrayListOf<RalveRixDotData>()
        RalveRixNotebookDatabase.asyncQuery {
            ensurePageFiles(favoriteBookGuid, favoritePageGuid)
            val dotsFile = File(getDotsPath(favoriteBookGuid, favoritePageGuid))
            runCatching {
                val str = dotsFile.readText()
                val arr = JSON.parseArray(str, RalveRixDotData::class.java)
                if (arr != null) {
                    dots.addAll(arr)
                }
            }.onFailure {
                MimeUtils.logFavoriteError(it, "readFavoritePageDots")
            }
            dots
        }.subscribe {
            onResult.invoke(dots)
        }
    }

    /**
     * The given pages are appended to the pages already stored in meta.json, with no duplicate
     * check, so passing the same pages twice stores them twice.
     */
    fun writeFavoriteBookFile(favoriteInfo: FavoriteInfo,
                              pages: ArrayList<FavoriteMetaPageBean>,
                              successBlock: (ArrayList<FavoriteMetaPageBean>) -> Unit,
                              failedBlock: () -> Unit) {
        // Set inside the async block and read in subscribe, so only one of successBlock and
        // failedBlock runs.
        var failed = false
        RalveRixNotebookDatabase.asyncQuery {
            runCatching {
                val guid = favoriteInfo.guid
                ensureBookFiles(guid)
                // 1. 读取存储的笔记本
                val meta = FavoriteMetaBean(guid).apply {
                    updateTime = System.currentTimeMillis()
                    sortOperationTime = favoriteInfo.sortOperationTime
                }
                val oldMeta = readBookMeta(guid)
                // pages is null when the meta came from the database fallback or when the stored
                // JSON had no pages.
                if (oldMeta.pages == null) {
                    oldMeta.pages = arrayListOf()
                }
                pages.forEach {
                    oldMeta.pages?.add(it.toMap())
                }
                oldMeta.updateTime = meta.updateTime
                oldMeta.sortOperationTime = meta.sortOperationTime
                // 写本地仓库
                writeBookMeta(guid, oldMeta)
            }.onFailure {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, it, "RALVERIX writeFavoriteBookFile FAILED")
                }
                failed = true
                failedBlock.invoke()
            }
            pages
        }.subscribe { writePages ->
            if (!failed) {
                successBlock.invoke(writePages)
            }
        }
    }

    /**
     * Gives each page a fresh random guid and writes its dots.json; meta.json is not updated here.
     */
    fun writeFavoritePages(favoriteBookGuid: String,
                           style: Int,
                           pages: ArrayList<RalveRixNoteBookPageBean>,
                           successBlock: (ArrayList<FavoriteMetaPageBean>) -> Unit,
                           progressBlock: (Int) -> Unit,
                           failedBlock: () -> Unit) {
        var failed = false
        RalveRixNotebookDatabase.asyncQuery {
            val writePages = arrayListOf<FavoriteMetaPageBean>()
            runCatching {
                ensureBookFiles(favoriteBookGuid)
                pages.forEachIndexed { index, ralveRixNoteBookPageBean ->
                    val pageGuid = Evernote.randomUuid()
                    writePages.add(FavoriteMetaPageBean(
                        pageGuid,
                        style,
                        ralveRixNoteBookPageBean.pageId,
                        ralveRixNoteBookPageBean.degreeRotation)
                    )
                    // 写点笔信息
                    writeDotsFor(favoriteBookGuid, pageGuid, ralveRixNoteBookPageBean.mDotsBeanList)
                    // Progress is a 1-based count, so three pages report 1, 2 and 3; on a failure
                    // at page 2, page 1's dots stay on disk and failedBlock runs instead of
                    // successBlock.
                    progressBlock.invoke(index + 1)
                }
            }.onFailure {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, it, "RALVERIX writeFavoriteBookFile FAILED")
                }
                failed = true
                failedBlock.invoke()
            }
            writePages
        }.subscribe { writePages ->
            if (!failed) {
                successBlock.invoke(writePages)
            }
        }
    }

    /**
     * Reports false instead of throwing when the write fails.
     */
    fun saveBookMeta(favoriteBookGuid: String, favoriteMetaBean: FavoriteMetaBean, resultBlock: (Boolean) -> Unit) {
        RalveRixNotebookDatabase.asyncQuery {
            runCatching {
                writeBookMeta(favoriteBookGuid, favoriteMetaBean)
                true
            }.recover { false }.getOrDefault(false)
        }.subscribe { ret ->
            resultBlock.invoke(ret)
        }
    }

    /**
     * ensureBookFiles runs at call time, but meta.zip is only rewritten when the Single is
     * subscribed; the single entry is named after the source file, meta.json.
     */
    fun zipBookMeta(favoriteBookGuid: String): Single<Unit> {
        ensureBookFiles(favoriteBookGuid)
        val metaJsonPath = getMetaPath(favoriteBookGuid)
        val zipPath = getMetaZipPath(favoriteBookGuid)
        return Single.fromCallable {
            val srcFile = File(metaJsonPath)
            val outZip = ZipOutputStream(FileOutputStream(zipPath))
            outZip.putNextEntry(ZipEntry(srcFile.name))
            FileInputStream(srcFile).use { input -> input.copyTo(outZip) }
            outZip.closeEntry()
            outZip.close()
        }
    }

    /**
     * Works like zipBookMeta at page level, producing dots.zip with one entry named dots.json.
     */
    fun zipPageDots(favoriteBookGuid: String, favoritePageGuid: String): Single<Unit> {
        ensurePageFiles(favoriteBookGuid, favoritePageGuid)
        val metaJsonPath = getDotsPath(favoriteBookGuid, favoritePageGuid)
        val zipPath = getDotsZipPath(favoriteBookGuid, favoritePageGuid)
        return Single.fromCallable {
            val srcFile = File(metaJsonPath)
            val outZip = ZipOutputStream(FileOutputStream(zipPath))
            outZip.putNextEntry(ZipEntry(srcFile.name))
            FileInputStream(srcFile).use { input -> input.copyTo(outZip) }
            outZip.closeEntry()
            outZip.close()
        }
    }
}
