/*
 * Runs a single-page book search for a keyword string and posts the book list, or null on any
 * failure, to resultsLiveData. Each new search cancels the one in flight and runs the network call
 * on the IO dispatcher through a lazily created repository. The outcome is then handled back in
 * the view-model scope.
 */
package com.obnevio.cyrilin.excerpt.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.util.AccountUtils
import com.obnevio.cyrilin.excerpt.model.BookItemModel
import com.obnevio.cyrilin.excerpt.model.PaginationModel
import com.obnevio.cyrilin.net.CyriLinNetRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as AppLog

class EMBookSearchViewModelV2 : BaseViewModel() {

    val tag = "EMBookSearchViewModelV2"

    val resultsLiveData = MutableLiveData<List<BookItemModel>>()

    /**
     * Holds the keywords of the search in flight and is reset to empty once a response or
     * exception arrives, so repeated keywords are dropped only while their search is still running
     * or after it was cancelled.
     */
    var lastKeywords: String? = ""

    private var searchJob: Job? = null

    /**
     * The repository is built on first use, inside the IO context of the first search.
     */
    private val netClientLazy = lazy {
        CyriLinNetRepository()
    }
    val netClient: CyriLinNetRepository
        get() = netClientLazy.value

    fun searchBookByKeywords(keywords: String?) {
        if (AppLog.isLoggable(android.util.Log.INFO, null)) {
            AppLog.log(android.util.Log.INFO, null, null,
                "EVER_MARKER: $tag searchBookByKeywords keywords=$keywords")
        }
        // TextUtils.equals treats two nulls as equal but null and "" as different, so an empty
        // string is ignored while this holds "", but null is not.
        if (TextUtils.equals(keywords, lastKeywords)) {
            if (AppLog.isLoggable(android.util.Log.INFO, null)) {
                AppLog.log(android.util.Log.INFO, null, null,
                    "EVER_MARKER: $tag searchBookByKeywords search by same keywords, abort")
            }
            return
        }
        lastKeywords = keywords
        // Cancelling first keeps an older, slower search from posting over a newer one.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            val response = try {
                withContext(Dispatchers.IO) {
                    netClient.searchBook(
                        keywords.orEmpty(), AccountUtils.accountManager().account.authToken!!, PaginationModel(20, "1")
                    )
                }
            } catch (e: CancellationException) {
                // A cancelled search ends here without posting null or resetting lastKeywords.
                throw e
            } catch (e: Exception) {
                lastKeywords = ""
                null
            }
            if (response != null) {
                lastKeywords = ""
                if (response.isSuccess()) {
                    if (AppLog.isLoggable(android.util.Log.INFO, null)) {
                        AppLog.log(android.util.Log.INFO, null, null,
                            "EVER_MARKER: $tag searchBookByKeywords success")
                    }
                    // This can still post null when a successful response has no book list.
                    resultsLiveData.postValue(response.data?.book)
                } else {
                    if (AppLog.isLoggable(android.util.Log.INFO, null)) {
                        AppLog.log(android.util.Log.INFO, null, null,
                            "EVER_MARKER: $tag searchBookByKeywords failed code=${response.status?.code}")
                    }
                    resultsLiveData.postValue(null)
                }
            } else {
                if (AppLog.isLoggable(android.util.Log.INFO, null)) {
                    AppLog.log(android.util.Log.INFO, null, null,
                        "EVER_MARKER: $tag searchBookByKeywords failed response empty")
                }
                resultsLiveData.postValue(null)
            }
        }
    }
}
