package com.evernote.util

import app.image.Note
import app.image.Resource

/**
 * Takes a note that NoteXmlParser streams from an exported note document, in this order: the note
 * opens (assignGuid), each resource opens (initResource) and closes with its data read
 * (saveResource), and the note closes (saveNote).
 */
interface NoteSaver {

    fun assignGuid(note: Note)

    fun initResource(container: Note, resourceToSave: Resource)

    fun saveResource(parent: Note, resourceToSave: Resource)

    fun saveNote(note: Note)
}
