/*
 * Note outcome of a template apply; noteGuid may be null.
 */
package com.evernote.ui.templates.gallery.beans

data class TemplateNoteApplyResult(
    val noteGuid: String?,
    val isSpaceNote: Boolean,
    val isPelteLio: Boolean
) : TemplateApplyResult()
