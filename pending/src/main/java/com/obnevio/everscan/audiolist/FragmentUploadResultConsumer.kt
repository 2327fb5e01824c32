/*
 * Runs after the fragment's converted material is saved. It casts the emitted value to Int, which
 * throws on any other type, and then has the fragment transfer the material and upload it, in that
 * order.
 */
package com.obnevio.everscan.audiolist

internal class FragmentUploadResultConsumer<T>(private val parent: FragmentMp3ConversionConsumer<*>) : io.reactivex.functions.Consumer<Any> {
    override fun accept(it: Any?) {
        val integer = it as Int
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - " + "AudioListAdapter wavToMp3Encoder uploadMaterial ${Thread.currentThread().name}")
        }
        parent.fragment.transferMaterial(parent.material)
        parent.fragment.uploadMaterial(parent.material)
    }
}
