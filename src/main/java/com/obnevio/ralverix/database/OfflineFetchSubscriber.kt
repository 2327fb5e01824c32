/*
 * When subscribed, runs one of three jobs chosen by mode, and key and extra mean different things
 * in each. Mode 0 treats key as a favorite guid and extra as a page guid, and emits the matching
 * ralverix_favorite_pages row as a FavoritePageBean. Mode 1 downloads the URL in extra to the file
 * path in key and emits the File. Any other mode casts extra to TaskListRepository and hands it
 * key and the emitter.
 */
package com.obnevio.ralverix.database

import extensions.toBoolean
import app.task.TaskListRepository
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.bean.FavoritePageBean
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

class OfflineFetchSubscriber(
        private val key: String,
        private val extra: Any,
        private val mode: Int
) : ObservableOnSubscribe<Any> {

    /**
     * Puts the repository into extra and sets mode 2, so the else branch's cast succeeds.
     */
    constructor(repository: TaskListRepository, key: String)
            : this(key, repository, 2)

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (mode) {
            0 -> {
                val favoriteGuidValue = key
                val pageGuid = extra as String
                val db = AccountUtils.defaultAccount().databaseHelper.readableDatabase
                val sql =
                    "SELECT * from ralverix_favorite_pages WHERE guid=? AND page_guid=? "

                val cursor = db.rawQuery(sql, arrayOf(favoriteGuidValue, pageGuid))
                // This starts as an empty bean, so when no row matches, a bean with default fields
                // is emitted instead of nothing.
                var bean = FavoritePageBean()
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val item = FavoritePageBean()
                            item.favoriteGuid = cursor.getString(cursor.getColumnIndex("guid"))
                            item.pageGuid = cursor.getString(cursor.getColumnIndex("page_guid"))
                            item.type = cursor.getInt(cursor.getColumnIndex("page_type"))
                            item.oriPageNumber = cursor.getInt(cursor.getColumnIndex("page_oriPageNumber"))
                            val i = cursor.getColumnIndex("is_delete")
                            val ii = if (cursor.isNull(i)) null else cursor.getInt(i)
                            item.isDelete = ii?.toBoolean() ?: false
                            // Each matching row replaces bean, so when there are several rows, the
                            // last one read is emitted.
                            bean = item
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        cursor.moveToNext()
                    }
                }
                cursor.close()
                emitter.onNext(bean)
                emitter.onComplete()
            }
            1 -> {
                val targetPath = key
                val url = extra as String
                val targetFile = File(targetPath)
                // Missing parent directories are created so that outputStream can open the target
                // file.
                if (targetFile.parentFile?.exists() == false) {
                    targetFile.parentFile?.mkdirs()
                }
                val request = Request.Builder().url(url).build()
                // This call blocks the subscribing thread. response.use closes the response on
                // every exit, including the early error return.
                val response = OkHttpClient().newCall(request).execute()
                response.use {
                if (!response.isSuccessful) {
                    emitter.onError(IOException("HTTP " + response.code))
                    return
                }
                val buffer = ByteArray(2048)
                val inputStream = response.body?.byteStream()
                if (inputStream != null) {
                    targetFile.outputStream().use { outputStream ->
                        while (true) {
                            var bytes = inputStream.read(buffer)
                            // Disposing the subscription stops the copy between reads and leaves a
                            // partial file on disk.
                            if (bytes == -1 || emitter.isDisposed()) {
                                break
                            }
                            outputStream.write(buffer, 0, bytes)
                        }
                        outputStream.flush()
                    }
                }
                emitter.onNext(targetFile)
                emitter.onComplete()
                }
            }
            else -> (extra as TaskListRepository).deleteWithoutTask(
                    key, emitter as ObservableEmitter<Boolean>
            )
        }
    }
}
