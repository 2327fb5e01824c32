/*
 * Contract for building a NativeHistoryGenerateResult from an account, a note guid and an integer
 * mode.
 */
package com.evernote.ui.note.nativehistory

import com.evernote.client.Account2

interface NativeHistoryFactory {
    fun create(
        account: Account2,
        noteGuid: String,
        mode: Int,
    ): NativeHistoryGenerateResult
}
