/*
 * Source of the holder's conversion stream. It builds an MP3 path from the material name and
 * publishes it in outputRef for Mp3ConversionConsumer. It converts the local file to that path,
 * then emits true and completes.
 */
package com.obnevio.everscan.audiolist

import com.obnevio.everscan.ui.transcription.sync.convertToMp3
import com.obnevio.library.bean.Material
import kotlin.jvm.internal.Ref

internal class WavToMp3Subscriber<T>(private val holder: AudioListAdapter.ChildHolder,
                                     private val outputRef: Ref.ObjectRef<String?>,
                                     private val material: Material) : io.reactivex.ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: io.reactivex.ObservableEmitter<Boolean>) {
        outputRef.element = holder.getMaterialPath("${material.name}.mp3")
        // The !! throws if localFilePath is null. That exception, or any exception from
        // convertToMp3, ends subscribe before true is emitted.
        convertToMp3(material.localFilePath!!, outputRef.element!!)
        emitter.onNext(true)
        emitter.onComplete()
    }
}
