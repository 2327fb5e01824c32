/*
 * Loads the user's personal notebooks and co-spaces, then marks which of them the server's grant
 * list already covers, so a screen can toggle those grants. fetchResults builds that list, and the
 * query methods read the inherited results LiveData. Each item keeps the status it loaded with in
 * originalGrantStatus next to the editable grantStatus, which lets changedNotebooks report only
 * the toggled items. containsLockedData is filled separately by requestContainsLockedData.
 */
package com.obnevio.ai.talk.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.obnevio.ai.talk.http.ChatNoteApiProvider
import com.obnevio.ai.talk.model.GrantListData
import com.obnevio.ai.talk.model.TalkAiNotebookInfo
import com.obnevio.ai.talk.service.TalkAiNoteServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import logging3.Timber as DebugLogger

class TalkAINotebookViewModel : AbsAddResViewModel<TalkAiNotebookInfo>() {

    val containsLockedData = MutableLiveData<Boolean>()

    /**
     * The three loads run concurrently and are awaited in order, so personal notebooks come before
     * spaces. requestGrantedNotebooks swallows its own failures, so a failed grant request leaves
     * every item ungranted.
     */
    override suspend fun fetchResults(): suspend CoroutineScope.() -> List<TalkAiNotebookInfo> = { coroutineScope {
        val grantedDataDef = async { requestGrantedNotebooks() }
        val privateDef = async { (AppInitHelper.noteService as TalkAiNoteServiceImpl).getPersonalNotebooks() }
        val spacesDef = async { (AppInitHelper.noteService as TalkAiNoteServiceImpl).getCoSpaces() }
        val outList = mutableListOf<TalkAiNotebookInfo>()
        outList.addAll(privateDef.await())
        outList.addAll(spacesDef.await())
        val grantedData = grantedDataDef.await()
        // Mark each notebook or space as granted when the server's grant list contains its guid
        outList.forEach { info ->
            val data = if (info.isSpace) {
                grantedData?.spaces?.find { it.guid == info.guid }
            } else {
                grantedData?.notebooks?.find { it.guid == info.guid }
            }
            info.originalGrantStatus = data != null
            info.grantStatus = data != null
            // Items with no grant entry get -1.
            info.analyzedNoteCount = data?.analyzedNoteCount ?: -1
        }
        outList
    } }

    /**
     * Returns the service's filtered notebooks directly, without the grant marking done in
     * fetchResults.
     */
    override suspend fun searchResults(key: String): suspend CoroutineScope.() -> List<TalkAiNotebookInfo> =
        { (AppInitHelper.noteService as TalkAiNoteServiceImpl).getFilteredNotebooks(key) }

    /**
     * An item loaded as granted and then switched off is included; one switched off and back on is
     * not.
     */
    fun changedNotebooks(): List<TalkAiNotebookInfo> =
        results.value?.filter { it.grantStatus != it.originalGrantStatus } ?: emptyList()

    /**
     * The notebooks and spaces currently switched on for the grant.
     */
    fun getSelectedNotebooks(): List<TalkAiNotebookInfo> =
        results.value.orEmpty().filter { it.grantStatus }

    /**
     * The loaded notebooks and spaces; empty before results load.
     */
    fun getNotebooks(): List<TalkAiNotebookInfo> = results.value.orEmpty()

    /**
     * An empty list yields true, because all() on no items is true; null results yield false.
     */
    fun isAllGranted(): Boolean =
        results.value?.all { it.grantStatus } ?: false

    fun requestContainsLockedData() {
        // The lookup runs on the IO dispatcher, which is why postValue is used rather than
        // setValue.
        viewModelScope.launch(Dispatchers.IO) {
            val service = AppInitHelper.noteService as TalkAiNoteServiceImpl
            containsLockedData.postValue(service.hasPrivateLockNotebook())
        }
    }

    /**
     * Returns null when no API is available or when the request or the cast fails, after logging
     * the error.
     */
    suspend fun requestGrantedNotebooks(): GrantListData? = runCatching {
        ChatNoteApiProvider.getApi()?.grantList()?.data as GrantListData?
    }.onFailure {
        DebugLogger.e(it) { "requestGrantedNotebooks onFailure" }
    }.getOrNull()
}
