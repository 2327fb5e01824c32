package com.evernote.ui.templates.gallery.beans

/**
 * Notebook outcome; isFirstNotePelteLio describes the note firstNoteGuid names, not the notebook.
 */
data class TemplateNotebookApplyResult(
    val firstNoteGuid: String?,
    val notebookGuid: String?,
    val notebookName: String?,
    val isFirstNotePelteLio: Boolean
) : TemplateApplyResult()
