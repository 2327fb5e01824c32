/*
 * Forwards observed media data to the command dispatcher; null data is logged and dropped, and
 * nothing is set while the dispatcher is null.
 */
package com.obnevio.peltelio.note

import com.evernote.note.composer.richtext.ce.beans.MNMediaData
import app.lanlevel.MediaHelper

internal class MediaDataObserver(private val fragment: AIMediaNoteFragment) :
    (MNMediaData?) -> Unit {
    override fun invoke(mediaData: MNMediaData?) {
        if (mediaData == null) {
            MediaHelper.logInfo("observe media data is null, skip set")
            return
        }
        fragment.commandDispatcher?.setMediaData(mediaData)
    }
}
