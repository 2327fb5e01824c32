/*
 * Turns an upload result into user feedback: success reports the material to the add callback, an
 * existing material shows a toast, and any other result is only logged.
 */
package com.obnevio.library

import android.util.Log
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.types.UploadResult
import logging3.Timber as Logger

internal class UploadResultAction(
    private val callback: LibraryAddCallback,
    private val material: Material
) : (UploadResult) -> Unit {

    override fun invoke(type: UploadResult) {
        when (type) {
            UploadResult.SUCCESS -> callback.onMaterialAdded(material)
            UploadResult.MATERIAL_EXISTS -> ToastUtils.show(R.string.material_tips_exists_same)
            else -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "do nothing")
                }
            }
        }
    }
}
