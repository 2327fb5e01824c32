/*
 * Performs the WAV-to-MP3 conversion when subscribed. It first stores the output path (the app's
 * external cache directory plus the material name and .mp3) in the shared ref, so later consumers
 * can read it. It then converts synchronously on the subscribing thread and emits one true before
 * completing.
 */
package com.obnevio.everscan.ui.translate

import com.evernote.Evernote
import com.obnevio.everscan.ui.transcription.sync.convertToMp3
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref
import java.io.File

internal class Mp3ConvertSource<T>(
        private val fragment: TranslateFragment,
        private val outputPathRef: Ref.ObjectRef<String>
) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        outputPathRef.element = File(Evernote.getInstance().externalCacheDir, fragment.material.name + ".mp3").path
        convertToMp3(fragment.material.localFilePath!!, outputPathRef.element!!)
        emitter.onNext(true)
        emitter.onComplete()
    }
}
