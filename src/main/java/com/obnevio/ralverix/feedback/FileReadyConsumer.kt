/*
 * When a file is emitted, starts zipping and sending through the owner with the captured intent,
 * name and request code; the emitted file is ignored and a null name throws.
 */
package com.obnevio.ralverix.feedback

import android.content.Intent
import io.reactivex.functions.Consumer
import java.io.File

/**
 * 文件准备好了之后，执行压缩操作
 */
internal class FileReadyConsumer(private val owner: OfflineDotManager,
                                 private val intent: Intent,
                                 private val fileName: String?,
                                 private val requestCode: Int) : Consumer<File> {
    @Throws(Exception::class)
    override fun accept(file: File) {
        OfflineDotManager.zipAndSend(owner, intent, fileName!!, requestCode)
    }
}
