/*
 * Contract for code that acts on a NoteListFragment passed to visit.
 */
package com.evernote.ui

interface NoteListFragmentVisitor {
	fun visit(frag: NoteListFragment)
}
