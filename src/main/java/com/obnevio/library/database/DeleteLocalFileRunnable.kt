package com.obnevio.library.database

import com.obnevio.library.bean.Material
import io.reactivex.functions.Action
import java.io.File

/**
 * Runs after a sync delete completes. It removes the local file only when the path contains
 * "com.obnevio" (case-insensitive) and points to a regular file. Failures are printed, never
 * thrown.
 */
class DeleteLocalFileRunnable(private val material: Material) : Action {
    override fun run() {
        material.localFilePath?.let {
            try {
                if (it.contains("com.obnevio", true)) {
                    val file = File(it)
                    if (file.isFile && file.exists()) {
                        file.delete()
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

}
