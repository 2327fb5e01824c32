package com.evernote.ui

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

/**
 * A group row of the notebook picker: a section header, a notebook with its child notebooks, or the
 * remove-from-space footer. Sealed, so NotebookPickerAdapter's view-type checks cover every kind.
 */
sealed class ExpandableNotebookItem(
    title: String,
    val subtitle: String,
    items: List<NotebookItem>,
    val tag: Any? = null
) : ExpandableGroup<NotebookItem>(title, items)
