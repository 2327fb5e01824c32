/*
 * Source of the fragment's conversion stream. On subscribe it picks an MP3 path named after the
 * material and stores it in outputRef for FragmentMp3ConversionConsumer to read. It converts the
 * local file to that path, then emits true and completes.
 */
package com.obnevio.everscan.audiolist

import com.obnevio.everscan.ui.transcription.sync.convertToMp3
import com.obnevio.library.bean.Material
import kotlin.jvm.internal.Ref

internal class FragmentWavToMp3Subscriber<T>(private val fragment: AudioListFragment,
                                             private val outputRef: Ref.ObjectRef<String?>,
                                             private val material: Material) : io.reactivex.ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: io.reactivex.ObservableEmitter<Boolean>) {
        outputRef.element = fragment.getMaterialPath("${material.name}.mp3")
        // A null localFilePath makes the !! throw, and so does any exception from convertToMp3.
        // Either one ends subscribe before true is emitted.
        convertToMp3(material.localFilePath!!, outputRef.element!!)
        emitter.onNext(true)
        emitter.onComplete()
    }
}
