/*
 * Tracks the note picked for the talk feature and whether a private locked notebook holds a note
 * matching the current search. The base class calls onKeyChanged with each new key, which reruns
 * the locked check with that key. queryContainsLocked runs the same check once with a null key.
 * Picking a dirty note starts an IO coroutine that waits for its sync, replacing any earlier wait,
 * and cancelSync stops it.
 */
package com.obnevio.ai.talk.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.obnevio.ai.talk.model.TalkAiNoteInfo
import com.obnevio.ai.talk.service.NoteSyncState
import com.obnevio.ai.talk.vm.unpeek.UnPeekLiveData
import logging3.Timber as DebugLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TalkAiNoteViewModel : AbsAddResViewModel<TalkAiNoteInfo>() {
    val syncStateLiveData = UnPeekLiveData<NoteSyncState>()
    val noteLiveData = UnPeekLiveData<TalkAiNoteInfo>()
    /**
     * Stays null until the first locked check posts a result; postValue lets the IO coroutines set
     * it.
     */
    val containsLiveData = MutableLiveData<Boolean?>()

    private var syncJob: Job? = null

    override suspend fun onKeyChanged(query: String) {
        // 锁笔记本检测查询
        executeQueryContainsLocked(query)
    }

    /**
     * 查询是否包含Lock笔记本
     */
    fun queryContainsLocked() {
        viewModelScope.launch(Dispatchers.IO) {
            executeQueryContainsLocked(null)
        }
    }

    /**
     * Shared by both entry points: the key is null from queryContainsLocked and the search key
     * from onKeyChanged.
     */
    private suspend fun executeQueryContainsLocked(key: String?) {
        val result = AppInitHelper.noteService.hasNoteInPrivateLockNotebook(key)
        containsLiveData.postValue(result)
    }

    fun onNoteSelected(note: TalkAiNoteInfo) {
        noteLiveData.postValue(note)
        // Cancelling before the check means selecting a clean note also stops a wait left from an
        // earlier dirty note.
        cancelSync()
        // Only dirty notes get a sync wait; a clean note is just posted.
        if (note.isDirty) {
            DebugLogger.d { "onNoteSelected isDirty ${note.guid}:${note.title}}" }
            syncJob = viewModelScope.launch(Dispatchers.IO) {
                waitNoteSync(this@TalkAiNoteViewModel, note)
            }
        }
    }

    fun cancelSync() {
        syncJob?.cancel()
        syncJob?.cancelChildren()
        syncJob = null
    }

    override suspend fun fetchResults(): suspend CoroutineScope.() -> List<TalkAiNoteInfo> = { withContext(Dispatchers.IO) {
        AppInitHelper.noteService.getAllNotes()
    } }

    override suspend fun searchResults(key: String): suspend CoroutineScope.() -> List<TalkAiNoteInfo> = { withContext(Dispatchers.IO) {
        AppInitHelper.noteService.searchNotes(key)
    } }

    val selectedNote: TalkAiNoteInfo?
        get() = noteLiveData.value
}
