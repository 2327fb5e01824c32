package com.evernote.ui.helper

import com.evernote.client.Account2

/**
 * A [SyncStatus] object encapsulates information about the current service synchronization
 * status.
 */

data class SyncStatus(

        val account: Account2,

        /** @return current progress value, or -1 if not applicable */
        val progress: Int = -1,

        /** @return the new sync status, default is 0 */
        val status: Int = 0,

        /** @return `true` if a low memory warning is present, `false` otherwise */
        val lowMemory: Boolean = false,

        /** @return optional, custom status message to display, `null` if not present */
        val statusMsg: String? = null,

        /** @return optional notebook name, `null` if not present */
        val notebookName: String? = null
) {
    /**
     * Same as the primary constructor with lowMemory false and both statusMsg and notebookName
     * null.
     */
    constructor(account: Account2, progress: Int, status: Int) : this(account, progress, status, false, null, null)
}
