package com.evernote.ui

/**
 * The second field is always empty.
 */
class ExpandableNotebooks(title: String, val groupItem: NotebookItem,
                          items: List<NotebookItem>) : ExpandableNotebookItem(title, "", items)
