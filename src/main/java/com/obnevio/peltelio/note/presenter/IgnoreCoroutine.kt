/*
 * Sends an ignore request for a note's media and reports whether the service accepted it. The
 * request is built from the note's stored media hash and audio duration, taken from the view
 * model. The account's auth token goes with it. The boolean result is delivered on the main
 * dispatcher, and any thrown error is logged and reported as false.
 */
package com.obnevio.peltelio.note.presenter

import app.lanlevel.MediaHelper
import com.evernote.util.AccountUtils
import com.obnevio.record.api.ServiceProvider
import com.obnevio.record.model.IgnoreRequest
import broadcast.ContentClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class IgnoreCoroutine(
    private val noteGuid: String,
    private val viewModel: AiMediaNoteViewModel,
    private val isLinked: Boolean,
    private val contentClass: ContentClass,
    private val onResult: (Boolean) -> Unit,
) {

    suspend fun execute() {
        try {
            // A missing media hash is sent as an empty string instead of aborting the request.
            val noteMediaHashRaw = viewModel.getNoteAppData(noteGuid, isLinked, "mediaHash") ?: ""
            val duration = viewModel.getAudioDuration(noteGuid, isLinked)
            // Audio content maps to 0; every other content class maps to 1.
            val contentClassValue = if (contentClass == ContentClass.PESO_AI_AUDIO) 0 else 1

            val request = IgnoreRequest(
                noteGuid,
                noteMediaHashRaw,
                duration,
                contentClassValue,
            )
            val authToken = AccountUtils.accountManager().getAccount().getInfo().getAuthToken() ?: ""
            MediaHelper.logInfo("Calling ignore API for note: $noteGuid")
            val response = ServiceProvider.service.ignore(authToken, request)
            MediaHelper.logInfo("Ignore API response: $response")
            withContext(Dispatchers.Main) {
                onResult.invoke(response.status.isSuccess())
            }
        } catch (e: Throwable) {
            MediaHelper.logError("Failed to call ignore API", e)
            withContext(Dispatchers.Main) {
                onResult.invoke(false)
            }
        }
    }
}
