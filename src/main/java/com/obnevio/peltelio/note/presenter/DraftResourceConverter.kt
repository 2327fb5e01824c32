/*
 * Wraps the cursor's current row in a DraftResource, passing along the flag that says whether to
 * include content.
 */
package com.obnevio.peltelio.note.presenter

import android.database.Cursor
import com.evernote.note.composer.draft.DraftResource
import query.Converter

class DraftResourceConverter(private val withContent: Boolean) : Converter<DraftResource?> {
    override fun convert(cursor: Cursor): DraftResource {
        return DraftResource(cursor, withContent)
    }
}
