/*
 * Removes a bidirectional link between two notes when the editor reports one was deleted. The
 * event's href is parsed, and only supported note URIs go further. The destination guid comes from
 * the link, and the source guid comes from the current NewNoteFragment. Both guids must be
 * non-empty before deleteEdge runs with a GraphEdgeProcessor built from the fragment's account.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.net.Uri
import android.text.TextUtils
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.RemoveBiDirectionalLink
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.ui.NewNoteFragment
import com.obnevio.jalnolix.sync.deleteEdge
import logging3.Timber as Logger
import jalnolix.store.GraphEdgeProcessor

/**
 * 删除双向链关系
 */
class RemoveBiDirectionalLinkHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is RemoveBiDirectionalLink
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent is RemoveBiDirectionalLink) {
            val uri = Uri.parse(ceEvent.href)
            if (EvernoteLinks.isSupportedNoteUri(uri)) {
                val destNoteId = EvernoteLinks.getNoteGuid(uri)
                // This is null when the fragment is null or not a NewNoteFragment.
                val srcNoteId = (context.fragment as? NewNoteFragment<*>)?.getNoteGuid()
                // TextUtils.isEmpty is true for null as well as an empty string, which is what
                // makes the !! below hold.
                if (TextUtils.isEmpty(destNoteId) || TextUtils.isEmpty(srcNoteId)) {
                    if (Logger.isLoggable(5, null)) {
                        Logger.log(5, null, null, "RemoveBiDirectionalLinkHandlersource note id or dest note id is empty!")
                    }
                }else{
                    // context.fragment cannot be null here, because a non-empty srcNoteId required
                    // it to be a NewNoteFragment.
                    deleteEdge(srcNoteId!!,destNoteId!!,GraphEdgeProcessor(context.fragment!!.account))
                }
            }
        }
    }
}
