/*
 * Serves as the source of an RxJava observable that encodes a material's audio into an mp3 file in
 * the account's Material folder. It writes the chosen output path into the shared outPutFilePath
 * holder before encoding, so any reader of that holder sees the new path once true is emitted. On
 * success it emits true and then completes.
 */
package com.obnevio.everscan.audiolist

import audio.IptSrv
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref
import java.io.File

class MaterialOutputPathSubscriber(
    val outPutFilePath: Ref.ObjectRef<String>,
    val fragment: AudioListFragment,
    val material: Material
) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val fileNameNoSuffix = material.name
        // The output name is the material name plus the suffix, so a material named memo becomes
        // memo.mp3.
        val fileName = "$fileNameNoSuffix.mp3"

        var fileAbsolutePath: String
        try {
            fileAbsolutePath = AccountUtils.file().rootPath() + "/Material/"
            val dir = File(fileAbsolutePath)
            if (!dir.isDirectory) {
                dir.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If the root lookup throws, the error is passed to the emitter and nothing is encoded.
            fileAbsolutePath = ""
            emitter.onError(e)
            return
        }

        val recordingFile = File(fileAbsolutePath, fileName)
        outPutFilePath.element = recordingFile.path

        // If the material has no path info or no path, encoding is skipped but true is still
        // emitted.
        material.getPathInfo()?.path?.let {inputFilePath ->
            IptSrv.encode(inputFilePath,
                outPutFilePath?.element!!
            )
        }
        emitter.onNext(true)
        emitter.onComplete()
    }
}
