/*
 * Wraps one history version as a no-argument function that asks the fragment's repository for that
 * version's content on each call, which may be null.
 */
package com.evernote.ui.note.nativehistory

import com.evernote.client.Account2

internal class VersionContentLoader(
    private val fragment: NativeHistoryListFragment,
    private val currentAccount: Account2,
    private val version: NativeHistoryVersion,
) : () -> String? {
    override fun invoke(): String? =
        fragment.repository.getVersionContent(
            currentAccount,
            fragment.noteGuid,
            version.usn,
        )
}
