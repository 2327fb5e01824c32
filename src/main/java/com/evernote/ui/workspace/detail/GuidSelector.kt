/*
 * Discards the Back event and passes the guid through unchanged.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiFunction

object GuidSelector: BiFunction<WorkspaceEvent.Back, String, String> {
    override fun apply(event: WorkspaceEvent.Back, guid: String) = guid
}
