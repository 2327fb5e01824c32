/*
 * Contract for code that acts on a NotebookFragment passed to visit.
 */
package com.evernote.ui

import com.evernote.ui.notebook.NotebookFragment

interface NotebookFragmentVisitor {
	fun visit(frag: NotebookFragment)
}
