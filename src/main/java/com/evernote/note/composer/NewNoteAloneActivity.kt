package com.evernote.note.composer

/**
 * The note editor started on its own, outside the app's main task: notes made from a share, a clip,
 * a card scan, the material library or the test settings (com.obnevio.action.CREATE_NEW_NOTE).
 * The editor is NewNoteActivity's; only the task it runs in differs (see the manifest).
 */
open class NewNoteAloneActivity : NewNoteActivity()
