package com.evernote.ui.workspace.detail

import js.c_2

object ContentChangeGuidPairer : c_2<WorkspaceDetailViewModel.ContentChange, String, Pair<WorkspaceDetailViewModel.ContentChange, String>>{
    /**
     * Pairs the content change with the guid; neither value is changed.
     */
    override fun apply(contentChange: WorkspaceDetailViewModel.ContentChange, guid: String) = Pair(contentChange, guid)
}
