package com.obnevio.everscan.audiolist

internal class FragmentUploadResultConsumer<T>(private val parent: FragmentMp3ConversionConsumer<*>) : io.reactivex.functions.Consumer<Any> {
    override fun accept(it: Any?) {
        val integer = it as Int
        if (a0.a.b.c.a(3, null)) {
            a0.a.b.c.d(3, null, null, "[SCAN_PEN] - " + "AudioListAdapter wavToMp3Encoder uploadMaterial ${Thread.currentThread().name}")
        }
        // Transfer runs before upload, and both use the already-updated material.
        parent.fragment.transferMaterial(parent.material)
        parent.fragment.uploadMaterial(parent.material)
    }
}
