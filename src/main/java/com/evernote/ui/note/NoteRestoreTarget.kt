/*
 * Marker interface with no members; NoteHistoryRestoreCallback takes it as its target type.
 */
package com.evernote.ui.note

interface NoteRestoreTarget
