/*
 * Feeds paged book-search results for the current keywords into a Paging 3 flow cached in the
 * view-model scope, and mirrors first-page outcomes into LiveData flags for loading, the empty
 * state and the bottom book menu. Each load first checks the clear flag: when it is set, the load
 * consumes it and returns an empty final page without calling the network. Otherwise the source
 * asks the book API for the page named by the key, using the account token. A success becomes a
 * page whose next key is the server's page break and whose previous key is the key this source
 * last loaded, and each failure becomes a typed error.
 */
package com.obnevio.cyrilin.excerpt.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import com.evernote.util.AccountUtils
import com.obnevio.cyrilin.excerpt.model.BookItemModel
import com.obnevio.cyrilin.excerpt.model.BookSearchDataModel
import com.obnevio.cyrilin.excerpt.model.PaginationModel
import com.obnevio.cyrilin.net.model.BaseNetModel
import com.obnevio.task.util.NetworkUtil
import coupon.error.CouponEmptyException as CouponFirstPageException
import coupon.error.CouponRequestException
import coupon.error.CouponResponseException
import coupon.error.EndOfPagingException
import kotlin.coroutines.cancellation.CancellationException
import logging3.Timber as AppLog

class EMBookSearchViewModel: BaseBookSearchModel() {

    private val tag = "EMBookSearchViewModel"
    override val logTag: String
        get() = tag

    /**
     * Key of the first page: a null initial key and every refresh key resolve to it, and a load
     * counts as a first page exactly when its key equals it.
     */
    val initialPageKey = "1"

    val loadingLiveData = MutableLiveData<Boolean>()
    val emptyLiveData = MutableLiveData<Boolean>()
    // The book menu (create a book) shows once a first page answers, empty or not, and hides on a clear.
    val actionBottomLiveData = MutableLiveData<Boolean>()

    /**
     * Starts true, so the first load after creation returns an empty page without searching;
     * clearBookList sets it again and the next load consumes it.
     */
    private var clearPending: Boolean = true

    private val paginationModel by lazy {
        PaginationModel(20, initialPageKey)
    }

    var isClearPending: Boolean
        get()  = clearPending
        set(value) {
            clearPending = value
        }

    /**
     * Only raises the flag: the list empties on the pager's next load, not at this call.
     */
    fun clearBookList() {
        if (AppLog.isLoggable(android.util.Log.DEBUG, null)) {
            AppLog.log(android.util.Log.DEBUG, null, null, "EVER_MARKER:" + tag + " clearBookList")
        }
        clearPending = true
    }

    inner class BookPagingSource(private val viewModel: EMBookSearchViewModel) :
        PagingSource<String, BookItemModel>() {

        private val tag = "EMBookSearchViewModel"

        /**
         * Key of the last page this source instance loaded successfully, starting null so the
         * first page has no previous key; for example, loading key 1 and then the returned break
         * gives that second page prevKey 1.
         */
        private var previousKey: String? = null

        override fun getRefreshKey(state: PagingState<String, BookItemModel>): String? {
            // 默认全部是 第一页
            return initialPageKey
        }

        override suspend fun load(params: LoadParams<String>): LoadResult<String, BookItemModel> {
            if (AppLog.isLoggable(android.util.Log.DEBUG, null)) {
                AppLog.log(android.util.Log.DEBUG, null, null, "EVER_MARKER:" + tag + " BookPagingSource load key = " + params.key)
            }
            if (isClearPending) {
                if (AppLog.isLoggable(android.util.Log.DEBUG, null)) {
                    AppLog.log(android.util.Log.DEBUG, null, null, "EVER_MARKER:$tag BookPagingSource receive clear request")
                }
                isClearPending = false
                loadingLiveData.postValue(false)
                viewModel.emptyLiveData.postValue(false)
                viewModel.actionBottomLiveData.postValue(false)
                // Both keys are null, so paging stops here until a new source loads.
                return LoadResult.Page(
                    data = emptyList(),
                    prevKey = null,
                    nextKey = null
                )
            }
            // Without a connection the load fails with a request error before any LiveData is
            // touched.
            if (!NetworkUtil.isNetworkConnected()) {
                return LoadResult.Error(CouponRequestException())
            }
            val pageKey = params.key ?: initialPageKey
            val isFirstPage = TextUtils.equals(pageKey, initialPageKey)
            return try {
                // The base loading flag is shown only for first-page loads and is cleared once the
                // call returns or throws.
                viewModel.loading.postValue(isFirstPage)
                val response: BaseNetModel<BookSearchDataModel>? = viewModel.bookApi.searchBook(
                    viewModel.keywords,
                    AccountUtils.accountManager().account.accountInfo.authToken ?: "",
                    PaginationModel(params.loadSize, pageKey)
                )

                // First-page answers alone drive the empty and menu flags, and "empty" here means
                // the response carried no book list, whatever its status.
                if (isFirstPage) {
                    loadingLiveData.postValue(true)
                    viewModel.emptyLiveData.postValue(response?.data?.book == null)
                    viewModel.actionBottomLiveData.postValue(true)
                }

                viewModel.loading.postValue(false)
                if (response?.isSuccess() == true && response.data?.book != null) {
                    val beforePage = previousKey
                    val nextPage = response.data.pagination.pageBreak
                    if (AppLog.isLoggable(android.util.Log.DEBUG, null)) {
                        AppLog.log(android.util.Log.DEBUG, null, null,
                            "EVER_MARKER:$tag BookPagingSource load success: pageBreak=$pageKey, preKey=$beforePage, nextKey=$nextPage, page=${response.data.pagination}, dataSize=${response.data.book.size}")
                    }
                    // Recorded only on success, so a failed page does not shift later prevKeys.
                    previousKey = pageKey
                    LoadResult.Page(
                        data = response.data.book,
                        prevKey = beforePage,
                        nextKey = nextPage
                    )
                } else {
                    if (AppLog.isLoggable(android.util.Log.DEBUG, null)) {
                        AppLog.log(android.util.Log.DEBUG, null, null,
                            "EVER_MARKER:$tag BookPagingSource load error: pageBreak=$pageKey, code=${response?.status?.code}, msg=${response?.status?.msg}")
                    }
                    // Status 19005 becomes an end-type error: the empty-first-page error on the
                    // first page and the end-of-paging error later on; any other failed status
                    // becomes a response error.
                    val isEnd = response?.status?.code == 19005
                    if (isEnd) {
                        if (isFirstPage) {
                            LoadResult.Error(CouponFirstPageException())
                        } else {
                            LoadResult.Error(EndOfPagingException())
                        }
                    } else {
                        LoadResult.Error(CouponResponseException())
                    }
                }
            } catch (exception: CancellationException) {
                // Cancellation is rethrown so the paging coroutine stops instead of reporting a
                // load error.
                throw exception
            } catch (exception: Exception) {
                if (AppLog.isLoggable(android.util.Log.ERROR, null)) {
                    AppLog.log(android.util.Log.ERROR, null, exception,
                        "EVER_MARKER:$tag BookPagingSource load error exception:${exception.message}")
                }
                viewModel.loading.postValue(false)
                // A thrown first-page load shows the empty state and the book menu, just as an
                // answer without books does.
                if (isFirstPage) {
                    if (AppLog.isLoggable(android.util.Log.DEBUG, null)) {
                        AppLog.log(android.util.Log.DEBUG, null, null,
                            "EVER_MARKER:" + tag + " BookPagingSource notifySearchEmpty")
                    }
                    viewModel.loadingLiveData.postValue(true)
                    viewModel.emptyLiveData.postValue(true)
                    viewModel.actionBottomLiveData.postValue(true)
                }
                LoadResult.Error(exception)
            }
        }
    }

    /**
     * Pages of 20 with no placeholders; each new generation gets a fresh source from the factory,
     * which resets previousKey, and cachedIn lets later collectors share pages already loaded.
     */
    val pagingData =
        Pager(
            PagingConfig(
                pageSize = 20,
                enablePlaceholders = false,
                initialLoadSize = 20
            ),
            pagingSourceFactory = { BookPagingSource(this) }
        ).flow.cachedIn(viewModelScope)

}
