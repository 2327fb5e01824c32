/*
 * Template note read by Gson; @field: puts each SerializedName on the backing field Gson uses, so
 * keys like noteid survive property renames.
 */
package com.evernote.ui.templates.gallery.beans

import com.google.gson.annotations.SerializedName as JsonKey

data class TemplateNoteModel(
    @field:JsonKey("title") val title: String?,
    @field:JsonKey("noteid") val noteId: String?,
    @field:JsonKey("noteurl") val noteUrl: String,
    @field:JsonKey("version") val version: String,
    @field:JsonKey("editortype") val editorType: String,
    @field:JsonKey("content") val content: String
)
