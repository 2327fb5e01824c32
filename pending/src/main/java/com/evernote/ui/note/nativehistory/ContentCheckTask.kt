/*
 * Loads one history version's content, checks whether it contains an "<en-note" marker, and hands
 * that true/false result to NativeHistoryListFragment.handleContentResult by posting it through
 * the fragment's view.
 */
package com.evernote.ui.note.nativehistory

import com.evernote.client.Account2

class ContentCheckTask(
    val fragment: NativeHistoryListFragment,
    val account: Account2,
    val version: NativeHistoryVersion,
) : Runnable {

    override fun run() {
        val loader = VersionContentLoader(fragment, account, version)
        val zAttempt = try {
            val invoke = loader.invoke()
            // A null result and any exception thrown by the loader are both treated as a failed
            // check, so the result is false.
            invoke != null && invoke.contains("<en-note")
        } catch (e: Exception) {
            false
        }

        // If the fragment no longer has a view, nothing is posted and handleContentResult is never
        // called.
        fragment.view?.post {
            NativeHistoryListFragment.handleContentResult(fragment, zAttempt, version)
            return@post
        }
    }
}
