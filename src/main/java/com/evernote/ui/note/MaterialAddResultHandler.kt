/*
 * Result handler for one material save: it logs whether the UploadResult is SUCCESS,
 * MATERIAL_EXISTS or anything else, and for the last item reports success and shows a toast.
 */
package com.evernote.ui.note

import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.library.types.UploadResult
import logging3.Timber as Logger

/**
 * 异步结果回调，记录添加到本地素材库的结果，若为最后一个元素，则触发导出素材库成功回调并提示导出成功
 */
internal class MaterialAddResultHandler(
        private val isLast: Boolean,
        private val exportResult: ExportCallback
) : (UploadResult) -> Unit {

    override fun invoke(type: UploadResult) {
        when (type) {
            UploadResult.SUCCESS -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "NoteTools_add to local db material success!")
                }
            }
            UploadResult.MATERIAL_EXISTS -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "NoteTools_material has exist!")
                }
            }
            else -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "NoteTools_material add to local db error!")
                }
            }
        }
        // This check comes after the when, so the last item calls onExportSuccess and shows the
        // toast whatever its result, even a failed add; earlier items only log.
        if (isLast) {
            exportResult.onExportSuccess()
            ToastUtils.show(R.string.attachment_export_to_material_library_success)
        }
    }
}
