/*
 * Turns the cursor's current row into a NoteRow by reading nine named columns and passing them as
 * named arguments, so the cursor must already be positioned on a row.
 */
package com.evernote.provider

import android.database.Cursor
import app.note.cursor.NoteRow
import query.Converter

internal class SharedNotebookConverter : Converter<NoteRow> {
    override fun convert(c: Cursor): NoteRow {
        // Each column is looked up by name on every call, so the cursor's projection must include
        // all nine; share_name and share_key are read as nullable strings.
        val mRemoteSource = c.getInt(c.getColumnIndex("remote_source"))
        val mGuid = c.getString(c.getColumnIndex("guid"))
        val mNotebookGuid = c.getString(c.getColumnIndex("notebook_guid"))
        val mShareName: String? = c.getString(c.getColumnIndex("share_name"))
        val mStack = c.getString(c.getColumnIndex("stack"))
        val mUSN = c.getInt(c.getColumnIndex("usn"))
        val mNotebookUSN = c.getInt(c.getColumnIndex("notebook_usn"))
        val mShareKey: String? = c.getString(c.getColumnIndex("share_key"))
        val mPermission = c.getInt(c.getColumnIndex("permissions"))
        return NoteRow(
            guid = mGuid,
            usn = mUSN,
            shareName = mShareName,
            shareKey = mShareKey,
            notebookGuid = mNotebookGuid,
            stack = mStack,
            permissions = mPermission,
            remoteSource = mRemoteSource,
            notebookUsn = mNotebookUSN
        )
    }

}
