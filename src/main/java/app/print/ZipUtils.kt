/*
 * Packs files and folders into a zip archive and extracts archives into a directory. zipFilesAsync
 * wraps a ZipFilesTask in a lazy Single. On subscription, the task opens the output stream and
 * calls the recursive zipPath for each source path, naming entries relative to that source's
 * parent. unzip runs synchronously: it rejects entries whose canonical path leaves the
 * destination, recreates directories, copies file contents and turns any failure into a
 * RuntimeException.
 */
package app.print

import logging3.Timber as Logger
import io.reactivex.Single
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Callable
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

object ZipUtils {

    //    私有方法
    private fun zipPath(fileDir: String, reName: String, zipOutputSteam: ZipOutputStream?) {
        if (zipOutputSteam == null) {
            return
        }
        val file = File(fileDir + reName)
        if (file.isFile) {
            val zipEntry = ZipEntry(reName)
            val inputStream = FileInputStream(file)
            // use closes the input stream even when a read or write throws.
            inputStream.use {
            zipOutputSteam.putNextEntry(zipEntry)
            var num: Int
            val buffer = ByteArray(4096)
            //　每次读取的内容保存在buffer，返回读了多少字节
            while (inputStream.read(buffer).also { num = it } != -1) {
                zipOutputSteam.write(buffer, 0, num)
            }
            }
            zipOutputSteam.closeEntry()
        } else {
            val files = file.list()
            // An empty folder gets its own entry ending in a separator; with no file entries
            // beneath it, the folder would otherwise be missing from the archive.
            if (files.isEmpty()) {
                //如果是空文件夹
                val zipEntry = ZipEntry(reName + File.separator)
                zipOutputSteam.putNextEntry(zipEntry)
                zipOutputSteam.closeEntry()
            }
            for (fileStr in files) {
                zipPath(fileDir, "$reName/$fileStr", zipOutputSteam)
            }
        }
    }

    /**
     * Nothing is read or written until the Single is subscribed; the work runs on the thread the
     * subscription uses, and exceptions from the task arrive as the Single's error.
     */
    fun zipFilesAsync(srcFileStrings: ArrayList<String>, zipFileString: String): Single<Unit> {
        return Single.fromCallable(ZipFilesTask(zipFileString, srcFileStrings))
    }

    fun unzip(srcFile: File, destDirPath: String) {
        var startMillis = System.currentTimeMillis()
        // A missing source is only logged, and the method returns without throwing.
        if (!srcFile.exists()) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "file not found!")
            }
            return
        }
        var zipFile: ZipFile? = null
        try {
            zipFile = ZipFile(srcFile)
            val entries = zipFile.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement() as ZipEntry
                println("解压" + entry.name)
                // Reject entries that would be extracted outside the destination directory
                val destCanonicalPath = File(destDirPath).canonicalPath
                val entryCanonicalPath = File(destDirPath + "/" + entry.name).canonicalPath
                // For destination /d, an entry named ../x resolves to /x and aborts the whole
                // extraction; the separator suffix stops a sibling such as /dx/f from passing a
                // prefix test against /d.
                if (entryCanonicalPath != destCanonicalPath && !entryCanonicalPath.startsWith(destCanonicalPath + File.separator)) {
                    throw IOException("illegal zip entry: " + entry.name)
                }
                if (entry.isDirectory) {
                    val destDir = "$destDirPath/" + entry.name
                    val dir = File(destDir)
                    dir.mkdirs()
                    continue
                }
                val file = File(destDirPath + "/" + entry.name)
                // Entries can arrive without a directory entry for their folder, so parent folders
                // are created here.
                if (!file.parentFile.exists()) {
                    file.parentFile.mkdirs()
                }
                file.createNewFile()
                zipFile.getInputStream(entry).use { `in` ->
                FileOutputStream(file).use { out ->
                var bytesRead: Int
                val buf = ByteArray(1024)
                while (true) {
                    bytesRead = `in`.read(buf)
                    if (bytesRead == -1) {
                        break
                    }
                    out.write(buf, 0, bytesRead)
                }
                }
                }
            }
            var endMillis = System.currentTimeMillis()
            val printMsg = "解压完成，耗时：${endMillis - startMillis} ms"
            println(printMsg)
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "upzip file error:" + e.message)
            }
            throw RuntimeException("unzip error from ZipUtils", e)
        } finally {
            try {
                zipFile?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    private class ZipFilesTask(private val zipFileString: String, private val srcFileStrings: ArrayList<String>) : Callable<Unit> {
        @Throws(Exception::class)
        override fun call() {
            val zipStr: String
            // Forces the extension, so out becomes out.zip; FileOutputStream overwrites any
            // existing file at that path.
            if (!zipFileString.endsWith(".zip")) {
                zipStr = zipFileString + ".zip"
            } else {
                zipStr = zipFileString
            }
            val outZip = ZipOutputStream(FileOutputStream(File(zipStr)))// 创建zip
            outZip.use {
            for (srcFileString in srcFileStrings) {
                val f = File(srcFileString)
                // Splitting each source into parent and name places it at the archive root under
                // its own name.
                zipPath(f.parent!! + File.separator, f.name, outZip)
            }
            //完成和关闭
            outZip.finish()
            }
        }
    }

}
