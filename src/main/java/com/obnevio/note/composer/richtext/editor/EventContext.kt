/*
 * Contract for inserting a file-backed attachment along with a list of sizes.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.Attachment

interface EventContext {
    fun insertAttachment(filePath: String, noteImageAttachment: Attachment, sizes: List<Double>)
}
