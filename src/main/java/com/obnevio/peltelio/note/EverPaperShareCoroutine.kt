/*
 * Share-extract call for a note without book metadata. The title comes from the note title view,
 * and the author, cover, publisher and publish time are sent empty. The request is tagged with
 * share type 45.
 */
package com.obnevio.peltelio.note

import com.evernote.android.ce.event.CyriLinShareEvent
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.cyrilin.note.model.CyriLinShareRequest
import com.obnevio.cyrilin.note.model.CyriLinShareResponse
import device.DeviceInfo

/**
 * A missing title view yields an empty title through orEmpty, but a null account auth token throws
 * at either !! before anything is sent.
 */
internal suspend fun PelteLioFragment.EverPaperShareCoroutine(
    ceEvent: CyriLinShareEvent,
): CyriLinShareResponse? = cyriLinNetRepository.shareExtract(
    authToken = account.authToken!!,
    request = CyriLinShareRequest(
        noteGuid = getNoteGuid(),
        quoteGuid = ceEvent.guid,
        quote = ceEvent.bookText,
        comment = ceEvent.userText,
        bookTitle = noteDetailTitleView?.getOriginTitle().orEmpty(),
        bookAuthor = "",
        coverImage = "",
        bookPublisher = "",
        bookPublishTime = "",
        authToken = account.authToken!!,
        deviceId = DeviceInfo.getDeviceId(),
        userAgent = DisplayUtils.getDeviceDescription(),
        shareType = 45,
    )
)
