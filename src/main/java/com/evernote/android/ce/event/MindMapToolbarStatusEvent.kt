/*
 * Mind map toolbar state carried as a CeEvent: eleven optional flags plus a rich text status and a
 * related node link. Every property is nullable, so absent JSON keys stay null.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MindMapToolbarStatusEvent (
        val hidden: Boolean?,
        val canAddChild: Boolean?,
        val canAddSibling: Boolean?,
        val canDeleteNode: Boolean?,
        val canEditLink: Boolean?,
        val undo: Boolean?,
        val redo: Boolean?,
        val canIncreaseIndent: Boolean?,
        val canDecreaseIndent: Boolean?,
        val canEditRichText: Boolean?,
        val canEditNodeIcon: Boolean?,
        val richTextStatus: RichTextStatus?,
        val relatedUrl: OpenNodeLinkEvent?
) : CeEvent()
