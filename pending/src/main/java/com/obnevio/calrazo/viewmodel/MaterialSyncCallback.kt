package com.obnevio.calrazo.viewmodel

import app.calrazo.material.AddMaterialCallback
import com.obnevio.library.bean.Material

class MaterialSyncCallback(private val task: SyncMaterialTask) : AddMaterialCallback {
    override fun onError(msg: String?) {
        task.result.setResult(false)
        task.result.setMessage(msg)
        task.data.postValue(task.result)
    }

    override fun onSuccess(material: Material) {
        task.result.setResult(true)
        task.result.setMaterial(material)
        task.data.postValue(task.result)
    }
}
