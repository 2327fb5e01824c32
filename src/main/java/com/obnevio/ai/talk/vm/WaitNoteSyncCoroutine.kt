/*
 * Reports a note's sync outcome to its view model. If the service does not hold the note as
 * stored, it counts as synced at once. Otherwise the call suspends on the sync dispatcher until
 * its state arrives. Success clears the note's dirty flag before the state is posted to
 * syncStateLiveData with postValue.
 */
package com.obnevio.ai.talk.vm

import logging3.Timber as DebugLogger
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.obnevio.ai.talk.model.TalkAiNoteInfo
import com.obnevio.ai.talk.service.NoteSyncState
import com.obnevio.ai.talk.service.TalkAiNoteServiceImpl
import com.obnevio.ai.talk.service.TalkAiSyncStateDispatcher

internal suspend fun waitNoteSync(viewModel: TalkAiNoteViewModel, note: TalkAiNoteInfo) {
    val guid = note.guid
    val service = AppInitHelper.noteService as TalkAiNoteServiceImpl
    val state = if (!service.isNoteStored(guid)) {
        NoteSyncState(note.guid, true)
    } else {
        TalkAiSyncStateDispatcher.waitNoteSync(guid)
    }
    if (state.success) {
        note.isDirty = false
    }
    DebugLogger.d { "post note sync state $guid $state" }
    viewModel.syncStateLiveData.postValue(state)
}
