/*
 * Handles the Int emitted after a material is removed, logged as rowsAffected. When it is above
 * zero, the consumer logs it, deletes the material's local file if the path contains "com.obnevio"
 * (any case) and is an existing file, then reports SUCCESS to the DeleteCallback's callback.
 */
package com.obnevio.library.http

import android.util.Log
import com.obnevio.library.types.UploadResult
import io.reactivex.functions.Consumer
import java.io.File

internal class DeleteFileConsumer(
        private val parent: MaterialSyncer.DeleteCallback
) : Consumer<Int> {

    override fun accept(integer: Int) {
        // A count of zero or less does nothing, and no callback fires.
        if (integer > 0) {
            val tag = MaterialSyncer.loggerTag
            if (Log.isLoggable(tag, Log.INFO))
                Log.i(tag, "delete localFilePath = ${parent.material.localFilePath}, rowsAffected = $integer")
            try {
                parent.material.localFilePath?.let { path ->
                    if (path.contains("com.obnevio", true)) {
                        val file = File(path)
                        if (file.isFile && file.exists()) {
                            file.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                // A failed delete is only printed, and SUCCESS is still reported below.
                e.printStackTrace()
            }
            parent.callback?.onResponse(UploadResult.SUCCESS)
        }
    }
}
