package com.obnevio.ralverix.activity

import com.obnevio.ralverix.dialog.PenFileDownloader
import com.obnevio.ralverix.dialog.ProgressTracker
import java.io.File
import r.a.v_2
import r.a.w_2

internal class FileSaveSubscriber(
    private val scanner: ProgressTracker,
    private val localPath: String
) : w_2<Any> {
    /**
     * One placeholder item is emitted and completed only after execute returns. An exception from
     * execute skips both.
     */
    override fun subscribe(emitter: v_2<Any>) {
        PenFileDownloader(scanner, 30, File(localPath))
            .execute()
        emitter.onNext(Any())
        emitter.onComplete()
    }
}
