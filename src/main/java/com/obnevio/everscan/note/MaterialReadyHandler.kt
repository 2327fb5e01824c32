package com.obnevio.everscan.note

import android.text.TextUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.everscan.material.ImportListener
import com.obnevio.everscan.material.MaterialImporter
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.bean.TranslateText
import com.obnevio.library.database.MaterialStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging3.Timber as Logger

/**
 * Takes the Material an EntryImportSource emitted, checks that it has a file, imports it into the
 * library (stored in the local database when addToDb is set) and reports to the callback. The
 * translated contents are then written to the stored material. Toasts only when showErrorToast.
 */
class MaterialReadyHandler(
    private val callback: LibraryImportCallback,
    private val addToDb: Boolean,
    private val showErrorToast: Boolean,
    private val contents: List<TranslateText>?
) : (Any?) -> Unit {

    override fun invoke(t: Any?) {
        val material = t as Material
        if (material.fileUri == null) {
            callback.onError("file uri is null")
            return
        }
        if (TextUtils.isEmpty(material.localFilePath) || material.resourceSize <= 0) {
            if (showErrorToast) {
                ToastUtils.show(R.string.library_no_material_attached)
            }
            callback.onError("library_no_material_attached")
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan resourceSize = ${material.resourceSize}")
        }
        MaterialImporter.importMaterial(material, addToDb, object : ImportListener {
            override fun onSuccess(material: Material) {
                callback.onImported(material)
            }

            override fun onError(error: String?) {
                callback.onError(error ?: "import failed")
            }
        })
        GlobalScope.launch(Dispatchers.IO) {
            material.materialId?.let {
                MaterialStore.updateContent(Gson().toJson(TranslateContent().apply { content = contents }), it)
            }
        }
    }
}
