/*
 * Pairs a content change with a guid, change first, for use as an RxJava combiner.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiFunction

object ContentChangeGuidPairer : BiFunction<WorkspaceDetailViewModel.ContentChange, String, Pair<WorkspaceDetailViewModel.ContentChange, String>>{
    override fun apply(contentChange: WorkspaceDetailViewModel.ContentChange, guid: String) = Pair(contentChange, guid)
}
