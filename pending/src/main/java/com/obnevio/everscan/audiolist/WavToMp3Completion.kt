/*
 * Finishes a wav-to-mp3 conversion by repointing a material at its new file and uploading it. It
 * deletes the old local file and sets the path from the shared holder. It then recomputes the mime
 * type, hash, size and extension, and runs RalveRixSubscriber for the material on the io
 * scheduler. When that observable emits on the main thread, UploadStarter begins the upload and
 * hands the material to the fragment.
 */
package com.obnevio.everscan.audiolist

import com.evernote.asynctask.createObservable
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.library.MaterialLibraryManager
import com.obnevio.library.bean.Material
import app.library.ui.MaterialFiles
import kotlin.jvm.internal.Ref

class WavToMp3Completion(private val material: Material, private val outPutFilePath: Ref.ObjectRef<String>, private val fragment: AudioListFragment): (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - AudioListAdapter syncWavToMp3 complete material = $material ")
        }

        // This runs before setPathInfo, while the material still refers to its previous file.
        MaterialFiles.deleteLocalFile(material)

        // point the material at the converted mp3 file
        material.setPathInfo(outPutFilePath.element)
        material.mime = "audio/mpeg"
        // This comes after the path change, so the hash and size describe the mp3 file.
        MaterialFiles.generateHashAndSize(material)
        // The extension is the text after the last dot, so .../Material/memo.mp3 gives mp3. The !!
        // throws if the holder was never filled.
        material.extension = outPutFilePath.element!!.substringAfterLast(".")
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - AudioListAdapter wavToMp3Encoder update material = $material ")
        }

        androidx.core.os.a_2.h(
            createObservable(RalveRixSubscriber(material,1)).subscribeOn(io.reactivex.schedulers.Schedulers.io()),
            "create(source).subscribe\u2026bserveOn(Schedulers.io())"
        ).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(FunctionConsumer2(UploadStarter(fragment, material)),io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,io.reactivex.internal.functions.Functions.EMPTY_ACTION,io.reactivex.internal.functions.Functions.emptyConsumer() )
    }


    /**
     * Ignores the Int it receives. It starts the upload with both flags false and a
     * MaterialUploadCallback, then passes the material to the fragment.
     */
    class UploadStarter(private val  fragment: AudioListFragment, private val  material: Material): (Int) -> Unit {

        override fun invoke(integer: Int) {
            if (logging3.Timber.isLoggable(3, null)) {
                logging3.Timber.log(3, null, null, "[SCAN_PEN] - AudioListAdapter wavToMp3Encoder uploadMaterial ")
            }
            MaterialLibraryManager.getInstance().uploadMaterial(material, false, false, MaterialUploadCallback(material, fragment))
            fragment.setMaterial(material)
        }
    }
}
