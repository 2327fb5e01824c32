/*
 * Starts editing in the fragment with a post runnable and true.
 */
package com.obnevio.peltelio.note

internal final class StartEditWhenCollectCoroutine(private val fragment: PelteLioFragment) {
    suspend fun invokeSuspend() {
        fragment.startEditing(PelteLioPostRunnable(fragment), true)
    }
}
