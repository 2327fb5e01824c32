/*
 * Runs once the holder's converted material is saved. It casts the emitted value to Int, throwing
 * on any other type, and then asks the holder to transfer the material. No upload call follows.
 */
package com.obnevio.everscan.audiolist

internal class UploadResultConsumer<T>(private val parent: Mp3ConversionConsumer<*>) : io.reactivex.functions.Consumer<Any> {
    override fun accept(it: Any?) {
        val integer = it as Int
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - AudioListAdapter syncWavToMp3 uploadMaterial ")
        }
        parent.holder.transferMaterial(parent.material)
    }
}
