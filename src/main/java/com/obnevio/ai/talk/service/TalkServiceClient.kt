package com.obnevio.ai.talk.service

import com.obnevio.ai.talk.model.TalkAiMaterialInfo
import com.obnevio.ai.talk.model.TalkAiNoteInfo
import com.obnevio.ai.talk.model.TalkAiNotebookInfo

/**
 * The notes side that the application hands the AI talk screens (AppInitHelper.talkServiceClient,
 * read by callers as noteService); TalkAiNoteServiceImpl is its implementation.
 */
interface TalkServiceClient {

    suspend fun getAllNotes(): List<TalkAiNoteInfo>

    suspend fun searchNotes(keyword: String): List<TalkAiNoteInfo>

    suspend fun getPersonalNotebooks(): List<TalkAiNotebookInfo>

    suspend fun getFilteredNotebooks(keyword: String): List<TalkAiNotebookInfo>

    suspend fun getCoSpaces(): List<TalkAiNotebookInfo>

    suspend fun getPdfDocMaterials(): List<TalkAiMaterialInfo>

    suspend fun searchMaterials(keyword: String): List<TalkAiMaterialInfo>

    suspend fun downloadMaterialFile(guid: String): Boolean

    suspend fun isNoteStored(guid: String): Boolean

    suspend fun hasPrivateLockNotebook(): Boolean

    suspend fun hasNoteInPrivateLockNotebook(keyword: String?): Boolean

    suspend fun isMaterialNewUnsynced(guid: String): Boolean

    fun queryMaterialName(guid: String, isExtension: Boolean): Pair<String, String>

    fun queryNotesByGuid(guids: List<String>): List<TalkAiNoteInfo>

    fun isNoteDeleted(guid: String): Boolean
}
