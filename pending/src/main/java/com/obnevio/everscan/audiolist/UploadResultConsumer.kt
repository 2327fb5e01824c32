package com.obnevio.everscan.audiolist

internal class UploadResultConsumer<T>(private val parent: Mp3ConversionConsumer<*>) : io.reactivex.functions.Consumer<Any> {
    override fun accept(it: Any?) {
        // The value must be an Int, but it is not otherwise used.
        val integer = it as Int
        if (a0.a.b.c.a(3, null)) {
            a0.a.b.c.d(3, null, null, "[SCAN_PEN] - AudioListAdapter syncWavToMp3 uploadMaterial ")
        }
        // Uses the holder and material that the parent consumer already updated.
        parent.holder.transferMaterial(parent.material)
    }
}
