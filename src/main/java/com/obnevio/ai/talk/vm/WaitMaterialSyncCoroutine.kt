/*
 * Reports a material's sync outcome to its view model. If the service does not flag the material
 * as new and unsynced, it counts as already synced. Otherwise the call suspends on the sync
 * dispatcher until a state arrives. On success the material's isSyncCreate flag is cleared. The
 * state is then posted with postValue, so this can run off the main thread.
 */
package com.obnevio.ai.talk.vm

import logging3.Timber as DebugLogger
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.obnevio.ai.talk.model.TalkAiMaterialInfo
import com.obnevio.ai.talk.service.MaterialSyncState
import com.obnevio.ai.talk.service.TalkAiNoteServiceImpl
import com.obnevio.ai.talk.service.TalkAiSyncStateDispatcher

internal suspend fun waitMaterialSync(viewModel: TalkAiMaterialViewModel, material: TalkAiMaterialInfo) {
    val guid = material.materialId ?: ""
    val service = AppInitHelper.noteService as TalkAiNoteServiceImpl
    val state = if (!service.isMaterialNewUnsynced(guid)) {
        MaterialSyncState(guid, true)
    } else {
        TalkAiSyncStateDispatcher.waitMaterialSync(guid)
    }
    if (state.success) {
        material.isSyncCreate = false
    }
    DebugLogger.d { "post material sync state $guid $state" }
    viewModel.syncStateLiveData.postValue(state)
}
