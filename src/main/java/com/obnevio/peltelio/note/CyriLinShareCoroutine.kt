/*
 * Suspending fragment extension that sends a share-extract request through the fragment's CyriLin
 * repository and returns its possibly null response. The request combines the note guid, the share
 * event's guid, quote and user comment, and the book title, author, cover, publisher and publish
 * date from markerData.
 */
package com.obnevio.peltelio.note

import com.evernote.android.ce.event.CyriLinShareEvent
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.cyrilin.note.model.CyriLinShareRequest
import com.obnevio.cyrilin.note.model.CyriLinShareResponse
import device.DeviceInfo

/**
 * Both tokens are read from account.authToken with !!, so a null token throws NullPointerException
 * before the request is sent.
 */
internal suspend fun PelteLioFragment.CyriLinShareCoroutine(
    ceEvent: CyriLinShareEvent,
    markerData: CyriLinAppData,
): CyriLinShareResponse? = cyriLinNetRepository.shareExtract(
    authToken = account.authToken!!,
    request = CyriLinShareRequest(
        noteGuid = getNoteGuid(),
        quoteGuid = ceEvent.guid,
        quote = ceEvent.bookText,
        comment = ceEvent.userText,
        bookTitle = markerData.title,
        bookAuthor = markerData.author,
        coverImage = markerData.cover,
        bookPublisher = markerData.publisher,
        bookPublishTime = markerData.publishDate,
        authToken = account.authToken!!,
        deviceId = DeviceInfo.getDeviceId(),
        userAgent = DisplayUtils.getDeviceDescription(),
    )
)
