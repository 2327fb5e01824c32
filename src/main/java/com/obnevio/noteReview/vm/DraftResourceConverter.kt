/*
 * Maps one cursor row to a DraftResource. When the row yields no URI, it builds one from the
 * account's user id, the loadContent flag, the resource's note guid and its hash, and stores it on
 * the resource.
 */
package com.obnevio.noteReview.vm

import android.database.Cursor
import com.evernote.client.Account2
import com.evernote.note.composer.draft.DraftResource
import com.evernote.publicinterface.ProviderContract
import query.Converter

class DraftResourceConverter(
        val loadContent: Boolean,
        val account: Account2
) : Converter<DraftResource> {
    override fun convert(cursor: Cursor): DraftResource {
        val container = loadContent
        val account = this.account
        val dr = DraftResource(cursor, container)
        if (dr.getUri() == null) {
            val resUri = ProviderContract.ResourceUriBuilder.build(
                    account.getUserId(),
                    container, dr.mNoteGuid, dr.getHashHex())
            dr.setUri(resUri)
        }
        return dr
    }
}
