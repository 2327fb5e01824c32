/*
 * Copies the material's file to an .mp3-named path in the external cache and stores that path in
 * the shared ObjectRef before emitting true and completing.
 */
package com.obnevio.everscan.ui.translate

import com.evernote.util.FileUtils2
import com.evernote.Evernote
import com.evernote.util.FileUtil
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import kotlin.jvm.internal.Ref

class MaterialFileCopier(private val outPutFilePath: Ref.ObjectRef<String?>,
                         private val fragment: TranslateFragment) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        // The path is set before the copy so the caller can read it; if there is no path info,
        // nothing is copied but true is still emitted.
        outPutFilePath.element = File(Evernote.getInstance().externalCacheDir,"${fragment.material.name}.mp3").path
        fragment.material.getPathInfo()?.path?.let {
            FileUtils2.copyFileByPath(it, outPutFilePath.element!!)
        }
        emitter.onNext(true)
        emitter.onComplete()
    }
}
