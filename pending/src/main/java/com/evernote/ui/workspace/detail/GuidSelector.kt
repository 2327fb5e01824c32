package com.evernote.ui.workspace.detail

import js.c_2

object GuidSelector: c_2<WorkspaceEvent.Back, String, String> {
    /**
     * The Back event is ignored; only the guid passes on.
     */
    override fun apply(event: WorkspaceEvent.Back, guid: String) = guid
}
