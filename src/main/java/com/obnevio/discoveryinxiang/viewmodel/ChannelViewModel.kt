/*
 * Feeds one channel's notes to Paging 3 in pages of ten. ChannelDataSource follows the server's
 * cursor, which is kept in the shared pageBreak field, while the integer keys only order the pages
 * for Paging. The "page_break" sentinel means start from the beginning, and an empty cursor means
 * the end has been reached. refresh resets the sentinel and posts REFRESH, and an empty first page
 * posts EMPTY through refreshState.
 */
package com.obnevio.discoveryinxiang.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.discoveryinxiang.model.NotePagination
import com.obnevio.discoveryinxiang.model.SingleChannelRequest
import com.obnevio.discoveryinxiang.repository.ChannelRepository
import paging.NoMoreItemsException

class ChannelViewModel : ViewModel() {
    val refreshState = MutableLiveData<ListAction>()
    var timestamp: Long = 0
    var channelId: Int = 0
    var page: Int = 0

    private var pageBreak = "page_break"

    inner class ChannelDataSource : PagingSource<Int, NoteFeedsItem>() {
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, NoteFeedsItem> {
            return try {
                // Keys count pages from 1, and the first page has no previous key.
                val current = params.key ?: 1
                val prevKey = if (current > 1) current - 1 else null
                // An empty cursor from the last response means no further pages, reported as
                // NoMoreItemsException rather than as an empty page.
                if (TextUtils.isEmpty(pageBreak)) {
                    return LoadResult.Error(NoMoreItemsException())
                }
                val channelId = channelId
                // The sentinel is sent as an empty cursor so the request starts from the first
                // notes.
                val currentPageBreak = if (pageBreak == "page_break") "" else pageBreak
                val response = ChannelRepository.getCategoryById(
                    SingleChannelRequest(
                        channelId,
                        NotePagination().apply {
                            pageBreak = currentPageBreak
                            pageSize = 10
                        }
                    )
                )
                response?.let {
                    // The cursor is stored on the ViewModel, not the source, so a newly created
                    // source continues from it unless refresh has reset it.
                    pageBreak = it.pagination.pageBreak
                    // An empty batch ends appending even when the cursor is not empty.
                    val nextKey = if (it.blogNote.isNotEmpty()) current + 1 else null
                    if (current == 1 && it.blogNote.isEmpty()) {
                        refreshState.postValue(ListAction.EMPTY)
                    }
                    return LoadResult.Page(
                        data = it.blogNote,
                        prevKey = prevKey,
                        nextKey = nextKey
                    )
                } ?: LoadResult.Error(Exception("unKnow error"))
            } catch (e: Exception) {
                // catch exceptions such as network failures
                LoadResult.Error(e)
            }
        }

        /**
         * Returning null makes every reload start again from key 1.
         */
        override fun getRefreshKey(state: PagingState<Int, NoteFeedsItem>): Int? {
            return null
        }
    }

    val pagingFlow = Pager(
        config = PagingConfig(
            pageSize = 10,
            prefetchDistance = 1,
            initialLoadSize = 10
        ),
        pagingSourceFactory = { ChannelDataSource() }
    ).flow.cachedIn(viewModelScope)


    fun refresh() {
        pageBreak = "page_break"
        refreshState.postValue(ListAction.REFRESH)
    }
}
