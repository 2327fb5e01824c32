/*
 * Drops the click event itself and emits null paired with the guid, so downstream receives only
 * the guid.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiFunction

object NewNoteClickGuidPairer : BiFunction<WorkspaceEvent.NewNoteClick, String, Pair<Any?, String>>{
    override fun apply(newNoteClick: WorkspaceEvent.NewNoteClick, guid: String) = Pair<Any?, String>(null, guid)
}
