/*
 * Receives the Material emitted by the Rx chain and rejects it when it has no file URI, no local
 * path or a size of zero or less. Otherwise it hands the material to MaterialImporter and starts a
 * background coroutine that stores the translated contents as JSON under the material's id. Each
 * rejection ends in one onError call on the listener, and the last two also show a toast.
 */
package com.obnevio.everscan.material

import logging3.Timber as b
import android.text.TextUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.database.MaterialStore
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class MaterialAcceptor(
    private val callback: ImportListener,
    private val syncImmediately: Boolean,
    private val contents: List<com.obnevio.library.bean.TranslateText>?
) : Consumer<Any?> {

    override fun accept(t: Any?) {
        val material = t as Material
        if (material.fileUri == null) {
            callback.onError("file uri is null")
            return
        }
        if (TextUtils.isEmpty(material.localFilePath)) {
            ToastUtils.show(R.string.library_no_material_attached)
            callback.onError("library_no_material_attached")
            return
        }
        if (b.isLoggable(4, null)) {
            b.log(4, null, null, "[SCAN_PEN] - everscan resourceSize = ${material.resourceSize}")
        }
        // The size is the one set upstream by the source; a zero or negative size is reported the
        // same way as a missing attachment.
        if (material.resourceSize <= 0) {
            ToastUtils.show(R.string.library_no_material_attached)
            callback.onError("文件异常 library_no_material_attached")
        }else {
            MaterialImporter.importMaterial(material, syncImmediately, callback)
            // This coroutine is launched only after importMaterial returns. By then an empty
            // materialId has been replaced with a random UUID, so the let block normally runs; the
            // write is not awaited and does not report to the listener.
            GlobalScope.launch(Dispatchers.IO) {
                material.materialId?.let {
                    MaterialStore.updateContent(
                        Gson().toJson(
                            TranslateContent().apply {
                                this.content = contents
                            }),
                        it

                    )
                }
            }
        }

    }
}
