/*
 * Looks up books over the network, confirming one by ISBN or searching by keywords, and posts each
 * outcome to LiveData that observers read. Both calls check for a network first, run the request
 * on the IO dispatcher with the account's auth token (an empty string if there is none), and post
 * null when the input is empty, the device is offline, the response is missing or the status is
 * not a success. Only `confirmBook` drives `loading`. The keyword search shares the `keywords`
 * field between the calling thread and its coroutine, and it must be assigned before the request
 * is launched.
 */
package com.obnevio.cyrilin.excerpt.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.cyrilin.excerpt.model.BookItemModel
import com.obnevio.cyrilin.excerpt.model.PaginationModel
import com.obnevio.cyrilin.net.CyriLinNetRepository
import com.obnevio.task.util.NetworkUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as Logger

open class BaseBookSearchModel : BaseViewModel() {

    open val logTag = "EMBookSearchViewModel"

    /**
     * Built on first use, so a view model that never searches or confirms never creates a
     * repository.
     */
    val bookApi: CyriLinNetRepository by lazy {
        CyriLinNetRepository()
    }

    /**
     * A null value covers a duplicate request, no network, a missing response and an unsuccessful
     * status, so observers cannot tell these cases apart.
     */
    val searchResults = MutableLiveData<List<BookItemModel>?>()
    val confirmedBook = MutableLiveData<BookItemModel?>()

    // Keywords of the search in flight; a repeated request with the same keywords is dropped
    @Volatile
    var keywords: String = ""

    /**
     * Returns true only for the most recent search. For example, if "a" is searched and then "b"
     * before "a" answers, `keywords` is "b", so "a" gets false and leaves it set. Locking on this
     * keeps the compare and clear atomic against the assignment in `searchBookByKeywords`.
     */
    private fun clearKeywordsIfCurrent(searched: String): Boolean = synchronized(this) {
        if (keywords == searched) {
            keywords = ""
            true
        } else {
            false
        }
    }

    fun confirmBook(isbn: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag confirmBook isbn=$isbn")
        }
        // An empty ISBN posts null at once and never reaches the network check or the repository.
        if (TextUtils.isEmpty(isbn)) {
            confirmedBook.postValue(null)
            return
        }

        if (!NetworkUtil.isNetworkConnected()) {
            ToastUtils.show(R.string.txt_tip_network_unavailable)
            confirmedBook.postValue(null)
            return
        }

        // `loading` is raised inside the coroutine and lowered in both the missing-response branch
        // and the response branch.
        viewModelScope.launch(Dispatchers.IO) {
            loading.postValue(true)
            when (val response = bookApi.confirmBook(
                isbn,
                com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""
            )) {
                null -> {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "EVER_MARKER: $logTag confirmBook failed response empty")
                    }
                    loading.postValue(false)
                    confirmedBook.postValue(null)
                }
                else -> {
                    if (response.isSuccess()) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "EVER_MARKER: $logTag confirmBook success")
                        }
                        confirmedBook.postValue(response.data?.book)
                    } else {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "EVER_MARKER: $logTag confirmBook failed code=${response.status?.code}")
                        }
                        confirmedBook.postValue(null)
                        response.status?.code
                    }
                    loading.postValue(false)
                }
            }
        }
    }

    fun searchBookByKeywords(keywords: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag searchBookByKeywords keywords=${keywords}")
        }
        // While a search is pending, calling again with the same keywords posts null instead of
        // sending a second request.
        if (TextUtils.equals(keywords, this.keywords)) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER: $logTag searchBookByKeywords search by same keywords, abort")
            }
            searchResults.postValue(null)
            return
        }

        if (!NetworkUtil.isNetworkConnected()) {
            ToastUtils.show(R.string.txt_tip_network_unavailable)
            searchResults.postValue(null)
            return
        }

        // Set before the launch so that the coroutine's `clearKeywordsIfCurrent` check compares
        // against this search.
        synchronized(this) { this.keywords = keywords }
        viewModelScope.launch(Dispatchers.IO) {
            when (val response = bookApi.searchBook(
                keywords,
                com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: "",
                PaginationModel(20, "1"),
                1
            )) {
                null -> {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "EVER_MARKER: $logTag searchBookByKeywords failed response empty")
                    }
                    // A missing response also clears the marker, so the same keywords can be
                    // retried; if a newer search has replaced it, nothing is posted.
                    if (!clearKeywordsIfCurrent(keywords)) return@launch
                    searchResults.postValue(null)
                }
                else -> {
                    // Cleared before the status check, so the same keywords can be searched again
                    // after success or failure; a response of an older search posts nothing.
                    if (!clearKeywordsIfCurrent(keywords)) return@launch
                    if (response.isSuccess()) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "EVER_MARKER: $logTag searchBookByKeywords success")
                        }
                        searchResults.postValue(response.data?.book)
                    } else {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "EVER_MARKER: $logTag searchBookByKeywords failed code=${response.status?.code}")
                        }
                        searchResults.postValue(null)
                    }
                }
            }
        }
    }
}
