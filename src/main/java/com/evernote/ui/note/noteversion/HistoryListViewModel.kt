/*
 * Fetches one page of a note's versions at a time from the version service and passes the result
 * to NoteVersionCallback, which receives this view model and the refresh flag. isLoading is set
 * before the request, and loadVersions drops further calls while it stays true. responseLiveData
 * carries LoadState2 values to the observing fragment.
 */
package com.evernote.ui.note.noteversion

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evernote.ui.note.bean.NoteVersionResponse
import com.evernote.util.AccountUtils
import com.obnevio.library.types.AccountType
import ixtera.RteServiceFactory

class HistoryListViewModel(private val guid: String) : ViewModel() {
    val colors: Array<String> = arrayOf(
            "#00BF66",
            "#00CBC6",
            "#0097FF",
            "#7D58D3",
            "#D94379",
            "#FF7A00",
            "#F0CE16",
            "#8BC206")

    var isLoading = false
    val responseLiveData = MutableLiveData<LoadState2>()

    fun loadVersions(refresh: Boolean, beforeTs: Long) {
        if (isLoading) {
            return
        }
        isLoading = true
        val accessionToken = AccountUtils.accountManager().account.accountInfo.shardId
        val userCode = AccountUtils.accountManager().account.accountInfo.authToken ?: ""
        // Asks for up to ten versions older than beforeTs. The request uses the account's shard
        // id, its auth token (empty if null) and the business or individual account type id.
        RteServiceFactory.getVersionService().listVersions(accessionToken, guid, beforeTs, 10, userCode,
                (if (AccountUtils.accountManager().account.accountInfo.isBusinessAccount) AccountType.BUSINESS else AccountType.INDIVIDUAL).id)
                .enqueue(NoteVersionCallback(this, refresh))

    }

    /**
     * The defaults are success true, an empty but non-null response, and no data.
     */
    class LoadState2 {
        var isSuccess = true
        var response: NoteVersionResponse? = NoteVersionResponse()
        var hasData = false
    }
}
