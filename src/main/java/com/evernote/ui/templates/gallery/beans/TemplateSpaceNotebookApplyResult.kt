/*
 * Space notebook outcome; isFirstNotePelteLio describes the note firstNoteGuid names.
 */
package com.evernote.ui.templates.gallery.beans

data class TemplateSpaceNotebookApplyResult(
    val firstNoteGuid: String?,
    val spaceNotebookGuid: String?,
    val isFirstNotePelteLio: Boolean
) : TemplateApplyResult()
