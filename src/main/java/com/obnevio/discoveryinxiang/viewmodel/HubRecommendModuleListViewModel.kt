/*
 * Pages recommended note-feed items from RedesignHubHomeRepository into a cached Paging flow. Each
 * load sends the saved pageBreak cursor and then stores the cursor the response returns. An empty
 * cursor stops paging with an error. The sentinel "page_break" means start from the beginning.
 * refresh() restores that sentinel and posts ListAction.REFRESH for observers.
 */
package com.obnevio.discoveryinxiang.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.discoveryinxiang.repository.RedesignHubHomeRepository
import paging.NoMoreItemsException

class HubRecommendModuleListViewModel(app: Application) : AndroidViewModel(app) {
    var page: Int = 0
    /**
     * Cursor shared by every ModuleDataSource the pager creates; the sentinel value means no
     * cursor yet.
     */
    private var pageBreak: String = "page_break"
    val refreshState = MutableLiveData<ListAction>()

    inner class ModuleDataSource : PagingSource<Int, NoteFeedsItem>() {
        override fun getRefreshKey(state: PagingState<Int, NoteFeedsItem>): Int? {
            return null
        }

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, NoteFeedsItem> {
            // Start refresh at page 1 if undefined.
            return try {
                val nextPageNumber = params.key ?: 1
                val prevPageNumber = if (nextPageNumber > 1) nextPageNumber - 1 else null
                // An empty cursor from the previous response means no further pages, so loading
                // stops before any fetch.
                if (TextUtils.isEmpty(pageBreak)) {
                    return LoadResult.Error(NoMoreItemsException())
                }
                // Asks for 10 items for the current page, and the sentinel cursor is sent as an
                // empty string.
                val hub =
                    repository.value.fetchModuleById(
                        page, 10, if (pageBreak == "page_break") "" else pageBreak
                    )


                if (hub != null) {
                    // Saves the response cursor so the next load, even from a new
                    // ModuleDataSource, continues from it.
                    pageBreak = hub.pagination.pageBreak
                    val data = hub.notes
                    // An empty notes list is reported as an error rather than as a final empty
                    // page.
                    if (data.isEmpty()) {
                        LoadResult.Error(java.lang.Exception("empty data"))
                    } else {
                        LoadResult.Page(
                            data = data,
                            prevKey = prevPageNumber,
                            nextKey = if (data.isNotEmpty()) nextPageNumber + 1 else null,
                        )
                    }

                } else {
                    LoadResult.Error(Exception("unKnow error"))
                }
            } catch (e: Exception) {
                LoadResult.Error(e)
            }
        }
    }

    /**
     * Caching in viewModelScope keeps loaded pages while new collectors subscribe.
     */
    val pagingFlow = Pager(
        config = PagingConfig(
            pageSize = 10,
            prefetchDistance = 1,
            initialLoadSize = 10
        ),
        pagingSourceFactory = {
            ModuleDataSource()
        }
    ).flow.cachedIn(viewModelScope)

    // Resets the paging cursor and tells observers to refresh the list.
    fun refresh() {
        pageBreak = "page_break"
        refreshState.postValue(ListAction.REFRESH)
    }

    companion object {
        private val repository = lazy {
            RedesignHubHomeRepository()
        }
    }
}
