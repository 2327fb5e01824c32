/*
 * Loads the note's media attachment, builds media data from it for the given ContentClass, and
 * posts the result to mediaLiveData. A missing attachment, or a throw while loading or building,
 * posts null instead.
 */
package com.obnevio.peltelio.note.presenter

import android.content.Context
import broadcast.ContentClass
import app.lanlevel.MediaHelper

fun AiMediaNoteViewModel.fetchMediaData(
    context: Context,
    noteGuid: String,
    isLinked: Boolean,
    contentClass: ContentClass
) {
    val mediaData = try {
        getMediaAttachment(context, noteGuid, isLinked)
            ?.let { buildMediaData(it, contentClass) }
    } catch (e: Throwable) {
        MediaHelper.logError("Failed to fetch media data for note $noteGuid", e)
        null
    }
    mediaLiveData.postValue(mediaData)
}
