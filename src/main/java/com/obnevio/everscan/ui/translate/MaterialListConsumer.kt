/*
 * Takes the first material from an emitted list and makes it the fragment's material. WAV input
 * then opens the transfer dialog; any other type is exported directly.
 */
package com.obnevio.everscan.ui.translate

import com.obnevio.library.bean.Material
import io.reactivex.functions.Consumer

internal class MaterialListConsumer<T>(private val fragment: TranslateFragment) : Consumer<Any?> {
    override fun accept(t: Any?) {

        @Suppress("UNCHECKED_CAST")
        t as ArrayList<Material>

        // first() throws on an empty list, so the source must emit at least one material.
        fragment.material = t.first()
        val mime = fragment.material.mime

        if ("wav" == mime) {
            fragment.showTransferDialog()
        } else {
            fragment.exportMaterial(fragment.material.localFilePath)
        }
    }
}
