/*
 * Expandable notebook item that carries only a title, with no children.
 */
package com.evernote.ui

class ExpandableHeader(title: String) : ExpandableNotebookItem(title, "", emptyList())
