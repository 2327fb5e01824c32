/*
 * Resolves the given thread through the dispatcher, then refreshes the model's current thread
 * using that same dispatcher.
 */
package com.obnevio.peltelio.comment.viewmodel

import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher

internal suspend fun CeCommandDispatcher.resolveCurrentThreadCoroutine(threadId:String, model: CommentViewModel) {
    resolveThread(threadId)
    model.refreshCurrentThread(this)
}
