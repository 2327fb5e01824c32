/*
 * Finishes a WAV-to-MP3 conversion for the fragment. Once the conversion stream emits, this
 * consumer moves the material over to the new MP3 file, recomputes its hash, size and extension,
 * and saves it through MaterialStore. It then hands the saved result to
 * FragmentUploadResultConsumer, which transfers and uploads the material. The MP3 path arrives
 * through outputRef, which FragmentWavToMp3Subscriber fills, so that subscriber must run first.
 */
package com.obnevio.everscan.audiolist

import com.evernote.util.FileUtils2
import com.evernote.thrift.http.ThriftHttpClients
import com.evernote.util.FileUtil
import com.obnevio.library.bean.Material
import com.obnevio.library.database.MaterialStore
import java.io.File
import kotlin.jvm.internal.Ref

internal class FragmentMp3ConversionConsumer<T>(val fragment: AudioListFragment,
                                                val material: Material,
                                                private val outputRef: Ref.ObjectRef<String?>) : io.reactivex.functions.Consumer<Any> {
    override fun accept(it: Any?) {
        val complete = it as Boolean
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - " + "AudioListAdapter syncWavToMp3 complete material = $material ")
        }
        // Deletes the source file before localFilePath is overwritten, because after the next line
        // this code no longer holds that path.
        File(material.localFilePath).delete()
        material.localFilePath = outputRef.element
        material.mime = "audio/mpeg"
        // Hash and size are read from the new MP3 path, so they must come after the reassignment.
        // An 8192-byte scratch array is passed for the read.
        val digest = FileUtils2.computeMd5(File(material.localFilePath), ByteArray(8192), null, false)
        material.resourceHash = ThriftHttpClients.toHex(digest)
        material.resourceSize = FileUtils2.getFileLength(outputRef.element)
        // For example, "/files/memo.mp3" gives "mp3", and a path with no dot gives the whole path.
        // The !! throws if outputRef was never set.
        material.extension = outputRef.element!!.substringAfterLast(".")
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - " + "AudioListAdapter wavToMp3Encoder update material = $material ")
        }
        // FragmentUploadResultConsumer keeps this consumer to reach its fragment and material, and
        // it is passed to A0 together with the Functions defaults.
        MaterialStore
                .updateMaterial(material)
                .k0(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .A0(FragmentUploadResultConsumer<Any?>(this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }
}
