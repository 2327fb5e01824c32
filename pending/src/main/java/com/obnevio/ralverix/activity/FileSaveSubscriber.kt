/*
 * Runs a PenFileDownloader into the file at localPath when subscribed, then emits one placeholder
 * item and completes to signal the download finished.
 */
package com.obnevio.ralverix.activity

import com.obnevio.ralverix.dialog.PenFileDownloader
import com.obnevio.ralverix.dialog.ProgressTracker
import java.io.File
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class FileSaveSubscriber(
    private val scanner: ProgressTracker,
    private val localPath: String
) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        PenFileDownloader(scanner, 30, File(localPath))
            .execute()
        // The item carries no data; subscribers only need to know execute returned.
        emitter.onNext(Any())
        emitter.onComplete()
    }
}
