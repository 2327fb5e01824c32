/*
 * Holder-side counterpart of the fragment conversion consumer. After the conversion emits, it
 * deletes the source file and points the material at the MP3 that WavToMp3Subscriber wrote into
 * outputRef. It then recomputes hash, size and extension, saves the material through
 * MaterialStore, and passes the result to UploadResultConsumer.
 */
package com.obnevio.everscan.audiolist

import com.evernote.util.FileUtils2
import com.evernote.thrift.http.ThriftHttpClients
import com.evernote.util.FileUtil
import com.obnevio.library.bean.Material
import com.obnevio.library.database.MaterialStore
import java.io.File
import kotlin.jvm.internal.Ref

internal class Mp3ConversionConsumer<T>(val holder: AudioListAdapter.ChildHolder,
                                        val material: Material,
                                        private val outputRef: Ref.ObjectRef<String?>) : io.reactivex.functions.Consumer<Any> {
    override fun accept(it: Any?) {
        val complete = it as Boolean
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - " + "AudioListAdapter syncWavToMp3 complete material = $material ")
        }
        // The old file must be deleted here, while localFilePath still names it. The next line
        // replaces that path.
        File(material.localFilePath).delete()
        material.localFilePath = outputRef.element
        material.mime = "audio/mpeg"
        // This must follow the path swap so the hash and size describe the MP3 rather than the
        // deleted source.
        val digest = FileUtils2.computeMd5(File(material.localFilePath), ByteArray(8192), null, false)
        material.resourceHash = ThriftHttpClients.toHex(digest)
        material.resourceSize = FileUtils2.getFileLength(outputRef.element)
        // "/files/memo.mp3" yields "mp3". A path without a dot yields the full path, and a null
        // outputRef throws at the !!.
        material.extension = outputRef.element!!.substringAfterLast(".")
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - " + "AudioListAdapter wavToMp3Encoder update material = $material ")
        }
        MaterialStore
                .updateMaterial(material)
                .k0(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .A0(UploadResultConsumer<Any?>(this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }
}
