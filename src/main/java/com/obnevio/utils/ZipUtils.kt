/*
 * Packs files and directory trees into a zip archive and extracts archives into a directory.
 * Zipping walks each source recursively through addToZip and names each entry by its path relative
 * to the source's parent, so the source's own name becomes the top-level entry. Extraction passes
 * every entry through resolveEntry before creating anything, and wraps any failure in a
 * RuntimeException.
 */
package com.obnevio.utils

import android.util.Log
import logging3.Timber as Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Enumeration
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

object ZipUtils {

    /**
     * The real path is the concatenation of srcFileString (the parent directory plus separator)
     * and fileString (the entry name). For example, "/data/" plus "logs/a.txt" reads
     * "/data/logs/a.txt" into the entry "logs/a.txt".
     */
    private fun addToZip(
        srcFileString: String,
        fileString: String,
        zipOutputSteam: ZipOutputStream
    ) {
        val file = File("$srcFileString$fileString")
        if (file.isFile) {
            val zipEntry = ZipEntry(fileString)
            FileInputStream(file).use { inputStream ->
            zipOutputSteam.putNextEntry(zipEntry)
            var len: Int
            val buffer = ByteArray(4096)
            while (inputStream.read(buffer).also { len = it } != -1) {
                zipOutputSteam.write(buffer, 0, len)
            }
            }
            zipOutputSteam.closeEntry()
        } else {
            // list() returns null when the path is not a readable directory, such as a missing
            // path, and the !! then throws.
            val fileList = file.list()!!
            // 如果没有子文件, 则添加进去即可
            if (fileList.isEmpty()) {
                // An empty directory gets an entry ending in a separator so that it appears in the
                // archive. Non-empty directories are implied by their children's entry names.
                zipOutputSteam.putNextEntry(ZipEntry(fileString + File.separator))
                zipOutputSteam.closeEntry()
            }
            // 如果有子文件, 遍历子文件
            for (string in fileList) {
                addToZip(srcFileString, "$fileString/$string", zipOutputSteam)
            }
        }
    }

    /**
     * 压缩API，可压缩一个或多个文件
     *
     * @param srcFileStrings 要压缩的文件或文件夹
     * @param zipFileString  压缩完成的zip路径
     */
    @JvmStatic fun zipFiles(zipFileString: String, srcFileStrings: ArrayList<String>) {
        var zipFileString = zipFileString
        if (!zipFileString.endsWith(".zip")) {
            zipFileString += ".zip"
        }
        val zipOutputSteam = ZipOutputStream(FileOutputStream(File(zipFileString)))
        zipOutputSteam.use {
        for (srcFileString in srcFileStrings) {
            val file = File(srcFileString)
            addToZip(file.parent!! + File.separator, file.name, zipOutputSteam)
        }
        // finish writes the archive's central directory before use closes the stream.
        zipOutputSteam.finish()
        }
    }

    /**
     * 压缩单个文件
     *
     * @param srcFileString 要压缩的文件或文件夹
     * @param zipFileString 压缩完成的zip路径
     */
    fun zipFile(zipFileString: String, srcFileString: String) {
        var zipFileString = zipFileString
        if (!zipFileString.endsWith(".zip")) {
            zipFileString += ".zip"
        }
        val zipOutputSteam = ZipOutputStream(FileOutputStream(File(zipFileString)))
        zipOutputSteam.use {
        val file = File(srcFileString)
        addToZip(file.parent!! + File.separator, file.name, zipOutputSteam)
        zipOutputSteam.finish()
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links first. Any entry that is neither
     * the destination itself nor under it gets an IOException. With destination "/out", "a/../b"
     * stays inside, while "../x" resolves to "/x" and throws.
     */
    private fun resolveEntry(destDirPath: String, entryName: String): File {
        val basePath = File(destDirPath + "/").canonicalPath
        val target = File(destDirPath + "/" + entryName)
        val targetPath = target.canonicalPath
        // Requiring the separator after the base keeps a sibling such as "/outer" from passing as
        // inside "/out".
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        if (targetPath != basePath && !targetPath.startsWith(prefix)) {
            throw IOException("Entry is outside of the target dir: $entryName")
        }
        return target
    }

    /**
     * 对zip文件进行解压缩
     *
     * @param srcFile     压缩文件路径
     * @param destDirPath 解压缩路径
     */
    fun unzip(srcFile: File, destDirPath: String) {
        val start = System.currentTimeMillis()
        // 判断源文件是否存在
        if (!srcFile.exists()) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "file not found!")
            }
            return
        }
        var zipFile: ZipFile? = null
        try {
            // 开始解压
            zipFile = ZipFile(srcFile)
            //遍历文件
            val enumeration: Enumeration<*> = zipFile.entries()
            while (enumeration.hasMoreElements()) {
                val zipEntry = enumeration.nextElement() as ZipEntry
                println("解压" + zipEntry.name)
                // Directory entries are created with mkdirs. File entries create their parent
                // directories below, because an archive need not list a directory before the files
                // under it.
                if (zipEntry.isDirectory) {
                    resolveEntry(destDirPath, zipEntry.name).mkdirs()
                } else {
                    val targetFile = resolveEntry(destDirPath, zipEntry.name)
                    //保证这个文件的父文件夹必须要存在
                    if (!targetFile.parentFile!!.exists()) {
                        targetFile.parentFile!!.mkdirs()
                    }
                    // createNewFile does nothing if the file already exists; the FileOutputStream
                    // below then truncates it, so existing files are overwritten.
                    targetFile.createNewFile()
                    //将压缩文件内容写入到这个文件中
                    zipFile.getInputStream(zipEntry).use { inputStream ->
                    FileOutputStream(targetFile).use { fos ->
                    val buffer = ByteArray(1024)
                    while (true) {
                        val len = inputStream.read(buffer)
                        if (len == -1) break
                        fos.write(buffer, 0, len)
                    }
                    //关流顺序，先打开的后关闭
                    }
                    }
                }
            }
            println("解压完成，耗时：" + (System.currentTimeMillis() - start) + " ms")
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "upzip file error:" + e.message)
            }
            // Any Exception, including resolveEntry's IOException, stops the remaining entries and
            // leaves already-written files in place. The finally block still closes the ZipFile.
            throw RuntimeException("unzip error from ZipUtils", e)
        } finally {
            try {
                zipFile?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

}
