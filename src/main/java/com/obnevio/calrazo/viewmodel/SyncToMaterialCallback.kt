/*
 * Fills the shared SyncToMaterialResult with either the error message or the synced Material and
 * posts that same object to liveData, so observers see one result instance whichever way the sync
 * ends.
 */
package com.obnevio.calrazo.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obnevio.calrazo.bean.SyncToMaterialResult
import com.obnevio.calrazo.sync.MaterialSyncCallback
import com.obnevio.library.bean.Material

/**
 * 同步为素材的结果回调
 */
class SyncToMaterialCallback(
    private val result: SyncToMaterialResult,
    private val liveData: MutableLiveData<SyncToMaterialResult>
) : MaterialSyncCallback {

    override fun onError(s: String) {
        result.result = false
        result.message = s
        liveData.postValue(result)
    }

    override fun onSuccess(material: Material) {
        // The message field is not cleared here and material is not cleared on error, so the
        // object keeps values from any earlier outcome.
        result.result = true
        result.material = material
        liveData.postValue(result)
    }
}
