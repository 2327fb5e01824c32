/*
 * Copies the fragment's material file into the app's external cache under the material name plus
 * ".mp3", then emits true and completes. The destination path is built and stored first, so it is
 * set even if copying fails or nothing is copied. Both branches run the same steps and differ only
 * in the fragment type cast.
 */
package com.obnevio.everheadset.ui.fragment

import com.evernote.Evernote
import com.obnevio.everscan.ui.SimpleEvernoteFragment
import com.obnevio.everscan.ui.translate.CalraZoProOfflineTranslateFragment
import util.IoUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Writes the cache path into outputPath before emitting, so observers can read it once they
 * receive onNext. kind 0 expects SoldeLioTranslateFragment; any other kind expects
 * CalraZoProOfflineTranslateFragment.
 */
class OutputPathSubscriber(
    val outputPath: Ref.ObjectRef<String>,
    val fragment: SimpleEvernoteFragment,
    val kind: Int
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        when (kind) {
            0 -> {
                // A kind of 0 paired with any other fragment type throws ClassCastException here,
                // before outputPath is touched.
                fragment as SoldeLioTranslateFragment
                outputPath.element = File(Evernote.getInstance().externalCacheDir, fragment.material.name + ".mp3").path
                // 直接拷贝源文件到缓存路径
                fragment.material.getPathInfo()?.path?.let {
                    // If the copy throws, subscribe exits before onNext, so no true is emitted.
                    IoUtils.copy(it, outputPath.element!!)
                }
                emitter.onNext(true)
                emitter.onComplete()
            }
            else -> {
                fragment as CalraZoProOfflineTranslateFragment
                outputPath.element = File(Evernote.getInstance().externalCacheDir, fragment.material.name + ".mp3").path
                // 直接拷贝源文件到缓存路径
                fragment.material.getPathInfo()?.path?.let {
                    IoUtils.copy(it, outputPath.element!!)
                }
                emitter.onNext(true)
                emitter.onComplete()
            }
        }
    }
}
