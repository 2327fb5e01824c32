package com.evernote.ui

/**
 * The group item may be null, and the second field is always empty.
 */
class ExpandableNotebooks(title: String, val groupItem: NotebookItem?,
                          items: List<NotebookItem>) : ExpandableNotebookItem(title, "", items)
