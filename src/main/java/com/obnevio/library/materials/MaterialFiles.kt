/*
 * Resolves where a library material is stored on disk: buildFilePath joins the per-account
 * Material directory from ensureMaterialDir with the material's name and extension, creating that
 * directory first if it is missing.
 */
package com.obnevio.library.materials

import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import java.io.File

object MaterialFiles {
    @JvmStatic
    fun buildFilePath(material: Material?): String {
        // A null material yields an empty string rather than a path.
        if (material == null) return ""
        return try {
            (ensureMaterialDir() + material.name) + "." + material.extension
        } catch (ex: Exception) {
            ex.printStackTrace()
            return ""
        }
    }

    @JvmStatic
    fun ensureMaterialDir(): String {
        var _dir = ""
        try {
            _dir = AccountUtils.file().rootPath() + "/Material/"
            val file = File(_dir)
            if (!file.isDirectory) {
                file.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            _dir = ""
        }
        return _dir
    }
}
