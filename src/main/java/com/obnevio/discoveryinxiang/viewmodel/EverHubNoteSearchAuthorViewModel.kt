/*
 * Runs a paged author search against the current account's service URL and hands the results to
 * the UI. search() resets all paging state, cancels any request still carrying this class's tag
 * and fetches the first page. loadMore() fetches the next page only when one is allowed and none
 * is pending. Each non-empty page stores the returned cursor and sends the users, with a has-next
 * flag, through resultChannel, while state moves between LOADING, RESULT and EMPTY. Failures,
 * unparseable responses and empty pages all end in onSearchFinished.
 */
package com.obnevio.discoveryinxiang.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.EverhubSearchAuthorInfo
import com.obnevio.discoveryinxiang.model.EverhubSearchBlogUser
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import logging3.Timber as Logger

class EverHubNoteSearchAuthorViewModel: ViewModel() {

    var hasMore = true
    val state: MutableLiveData<SearchState> = MutableLiveData(SearchState.LOADING)
    /**
     * Each item pairs one page of users with whether another page may follow; the channel is
     * unbuffered, so send suspends until a collector of resultFlow takes it, which is why sends
     * are launched in viewModelScope.
     */
    internal val resultChannel = Channel<Pair<List<EverhubSearchBlogUser>, Boolean>>()
    val resultFlow: Flow<Pair<List<EverhubSearchBlogUser>, Boolean>> = resultChannel.receiveAsFlow()

    private var keyword = ""
    private var requesting = false
    internal var canLoadNextPage = true
    private var hasResults = false
    /**
     * Cursor for the next request; an empty value asks for the first page, and an empty value in a
     * response marks the last page.
     */
    private var pageBreak = ""

    private fun requestPage() {
        requesting = true
        val url = "${AccountUtils.accountManager().currentAccount().info().serviceUrl()}/third/discovery/client/restful/public/search/blog-user"
        val request = AppEventBusHolder.getInstance().newRequest()
        request.url(url)
        request.addParam("keyword", keyword)
        request.addParam( "pagination.pageSize", "15")
        request.addParam("pagination.pageBreak", pageBreak)
        request.addParam("highlightConfig.numOfFragments", "1")
        request.addParam("highlightConfig.fragmentSize", "60")
        request.addParam("highlightConfig.preTags", "<font color='%230FB588'>")
        request.addParam("highlightConfig.postTags", "</font>")
        // search() cancels by this same tag, so only requests from this view model are affected.
        request.tag("EverHubNoteSearchAuthorViewModel")
        request.execute(object : Callback() {
                override fun onFailure(statusCode: Int, error: String) {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "search author fail statusCode = $statusCode, error = $error")
                    }
                    requesting = false
                    onSearchFinished()
                }

                override fun onSuccess(statusCode: Int, response: String) {
                    requesting = false

                    runCatching {
                        val responseModel = Gson().fromJson(response, EverhubSearchAuthorInfo::class.java)
                        if (responseModel.blogUser.isEmpty()) {
                            onSearchFinished()
                        } else {
                            pageBreak = responseModel.pagination.pageBreak
                            // For example, a response whose page break is empty sets this false,
                            // so a later loadMore returns without requesting.
                            canLoadNextPage = pageBreak.isNotEmpty()
                            hasResults = true

                            viewModelScope.launch {
                                resultChannel.send(Pair(responseModel.blogUser, canLoadNextPage))
                            }
                            state.value = SearchState.RESULT
                        }
                    }.onFailure {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "search author fail : ${it.message}")
                        }
                        onSearchFinished()
                    }
                }
            })
    }

    /**
     * If earlier pages arrived, it sends an empty batch flagged false so collectors learn the list
     * has ended, and state stays RESULT. With no results so far, state becomes EMPTY.
     */
    private fun onSearchFinished() {
        canLoadNextPage = false
        if (hasResults) {
            viewModelScope.launch {
                resultChannel.send(Pair(emptyList(), false))
            }
            state.value = SearchState.RESULT
        } else {
            state.value = SearchState.EMPTY
        }
    }

    fun search(keyword: String) {
        this.keyword = keyword
        state.value = SearchState.LOADING

        // 重置状态
        requesting = false
        canLoadNextPage = true
        hasResults = false
        // An empty cursor makes the next requestPage ask for the first page of the new keyword.
        pageBreak = ""

        AppEventBusHolder.getInstance().cancelTag("EverHubNoteSearchAuthorViewModel")
        requestPage()
    }

    fun loadMore() {
        // Skips the call when the last page has been reached or a request is still pending, so one
        // page is never fetched twice at once.
        if (!canLoadNextPage || requesting) {
            return
        }

        requestPage()
    }

    enum class SearchState {
        LOADING, RESULT, EMPTY
    }
}
