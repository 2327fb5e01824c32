package com.evernote.ui.helper

/**
 * Columns read, by position, when a note's attachments are listed (SingleNoteFragment.queryAttachments):
 * guid, file name, mime type, size, local hash, dirty flag. The resources and linked_resources tables
 * name these columns alike.
 */
object AttachmentQueries {

    @JvmField
    val RESOURCE_PROJECTION = arrayOf("guid", "filename", "mime", "length", "hash", "dirty")

    @JvmField
    val LINKED_RESOURCE_PROJECTION = arrayOf("guid", "filename", "mime", "length", "hash", "dirty")

    /** One attachment's file uri, size in bytes, and whether it has changes not yet synced. */
    data class ResourceHash(val fileUri: String, val size: Int, val isDirty: Boolean)
}
