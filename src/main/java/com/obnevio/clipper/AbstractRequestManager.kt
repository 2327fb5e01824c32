package com.obnevio.clipper

import com.evernote.client.Account2
import com.evernote.clipper.ClipItem

/**
 * Where the abstract requests come from: the account's synced (non-dirty) notes whose content class
 * asks for an automatic abstract. One shared instance, as for [AbstractGenerationManager].
 */
class AbstractRequestManager private constructor() {

    companion object {
        private val instance = AbstractRequestManager()

        @JvmStatic
        fun getInstance(): AbstractRequestManager = instance
    }

    /** The notes of [account] that wait for an abstract, read afresh from its database; empty on errors. */
    fun getRequests(account: Account2): MutableList<ClipItem> =
        ArrayList(ClipNoteQueries.queryAutoAbstractNotes(account))
}
