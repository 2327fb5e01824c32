/*
 * Holds the material picked for the talk feature and supplies the list and search queries that the
 * base view model runs. Selecting a material posts it, stops any earlier wait, and, when the
 * material is flagged for sync creation, starts an IO coroutine that waits for that sync. The job
 * is kept so that a later selection or cancelSync can stop it.
 */
package com.obnevio.ai.talk.vm

import androidx.lifecycle.viewModelScope
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.obnevio.ai.talk.model.TalkAiMaterialInfo
import com.obnevio.ai.talk.service.MaterialSyncState
import com.obnevio.ai.talk.vm.unpeek.UnPeekLiveData
import logging3.Timber as DebugLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TalkAiMaterialViewModel : AbsAddResViewModel<TalkAiMaterialInfo>() {
    val materialLiveData = UnPeekLiveData<TalkAiMaterialInfo>()
    val syncStateLiveData = UnPeekLiveData<MaterialSyncState>()
    private var syncJob: Job? = null

    fun onMaterialSelected(material: TalkAiMaterialInfo) {
        materialLiveData.postValue(material)
        // Cancelling first keeps at most one wait running, and only for the latest selection.
        cancelSync()
        // 如果该资料需要等待同步，那么启动一个同步任务
        if (material.isSyncCreate) {
            DebugLogger.d { "onMaterialSelected isSyncCreate ${material.materialId}" }
            // Launched in viewModelScope, so the wait also ends when the view model is cleared.
            syncJob = viewModelScope.launch(Dispatchers.IO) { waitMaterialSync(this@TalkAiMaterialViewModel, material) }
        }
    }

    fun cancelSync() {
        syncJob?.cancel()
        syncJob?.cancelChildren()
        syncJob = null
    }

    /**
     * Returns the query block without running it; the base class decides when to invoke it.
     */
    override suspend fun fetchResults(): suspend CoroutineScope.() -> List<TalkAiMaterialInfo> = { withContext(Dispatchers.IO) {
        AppInitHelper.noteService.getPdfDocMaterials()
    } }

    override suspend fun searchResults(key: String): suspend CoroutineScope.() -> List<TalkAiMaterialInfo> = { withContext(Dispatchers.IO) {
        AppInitHelper.noteService.searchMaterials(key)
    } }

    val selectedMaterial: TalkAiMaterialInfo?
        get() = materialLiveData.value
}
