/*
 * Passes the importer's outcome into the task's shared result object: true with the material, or
 * false with the message. It then posts that result to the task's LiveData.
 */
package com.obnevio.calrazo.viewmodel

import app.calrazo.material.AddMaterialCallback
import com.obnevio.library.bean.Material

class MaterialSyncCallback(private val task: SyncMaterialTask) : AddMaterialCallback {
    override fun onError(msg: String?) {
        task.result.result = false
        task.result.message = msg
        task.data.postValue(task.result)
    }

    override fun onSuccess(material: Material) {
        task.result.result = true
        task.result.material = material
        task.data.postValue(task.result)
    }
}
