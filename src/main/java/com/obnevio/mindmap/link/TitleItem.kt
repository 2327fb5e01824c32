package com.obnevio.mindmap.link

/**
 * The heading row of the note search list in the insert-link dialog: a title and an optional subtitle
 * (InsertNoteSearchTitleBinder hides the subtitle when it is null or empty).
 */
data class TitleItem(val title: String, val subtitle: String? = null)
