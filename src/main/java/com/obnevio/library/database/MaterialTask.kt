/*
 * Acts as an RxJava Action that, when run, asks MaterialFiles to delete the material's local file.
 */
package com.obnevio.library.database

import com.obnevio.library.bean.Material
import io.reactivex.functions.Action as ActionRunnable
import app.library.ui.MaterialFiles

class MaterialTask(private val material: Material) : ActionRunnable {
    override fun run() {
        MaterialFiles.deleteLocalFile(material)
    }
}
