/*
 * Space outcome of a template apply; errorCode stays null unless given.
 */
package com.evernote.ui.templates.gallery.beans

data class TemplateSpaceApplyResult(
    val spaceGuid: String?,
    val spaceName: String?,
    val errorCode: Int? = null
) : TemplateApplyResult()
