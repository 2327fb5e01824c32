/*
 * Supplies a user's home page notes to Paging 3, with paging driven by a note cursor held in the
 * view model rather than by the page key. NoteListDataSource reads feedType, newestFirst,
 * tagFilter and offset at load time and calls the shared repository. It then updates noteCursor,
 * hasMore and the permission LiveData from each response. refresh() only resets the cursor and
 * posts REFRESH to loadState. The pager is cached in viewModelScope, so all collectors share the
 * loaded pages.
 */
package com.obnevio.discoveryinxiang.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest
import com.obnevio.discoveryinxiang.model.UserHomePageInfo
import com.obnevio.discoveryinxiang.repository.RedesignHubHomeRepository
import paging.NoMoreItemsException
import kotlinx.coroutines.flow.Flow

class HomePageNoteListViewModel(app: Application) : AndroidViewModel(app) {

    private var noteCursor: String = ""
    var feedType: Int = 0
    var offset: Int = 0
    var newestFirst: Boolean = true
    var tagFilter: String = ""//标签过滤
    val isFeedSpecial: Boolean
        get() {
            return feedType == 1
        }

    /**
     * feedType 1 maps to fetch mode 3, and every other value maps to 1.
     */
    private val fetchMode: Int
        get() {
            return when (feedType) {
                1 -> 3
                else -> 1
            }
        }

    var hasMore: Boolean = true
    val loadState = MutableLiveData<ListAction>()
    val permission = MutableLiveData<SetReplyPermissionRequest.Permission>()

    /**
     * Does not invalidate the PagingSource itself; it only clears the cursor and flag that the
     * next load reads.
     */
    fun refresh() {
        noteCursor = ""
        hasMore = true
        loadState.postValue(ListAction.REFRESH)
    }

    //增加流数据
    val pagingData: Flow<PagingData<NoteFeedsItem>> = Pager(
        config = PagingConfig(
            pageSize = 10,
            prefetchDistance = 1,
            initialLoadSize = 10
        ),
        pagingSourceFactory = { NoteListDataSource() }
    ).flow.cachedIn(viewModelScope)

    /**
     * An inner class, so it can read and update the view model's cursor fields. Its Int key only
     * numbers pages for prevKey and nextKey.
     */
    inner class NoteListDataSource : PagingSource<Int, NoteFeedsItem>() {
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, NoteFeedsItem> {
            try {
                // Paging passes a null key on the first load, so counting starts at page 1.
                val pageNumber = params.key ?: 1
                val prevPage = if (pageNumber > 1) pageNumber - 1 else null
                // After a response reports no more notes, any further load fails with
                // NoMoreItemsException instead of returning an empty page.
                if (!hasMore) {
                    return LoadResult.Error(NoMoreItemsException())
                }
                // An offset of -1 is sent as 0; any other value is passed unchanged.
                val cRes: UserHomePageInfo? = repository.value.fetchHomePageNoteList(
                    noteCursor,
                    10,
                    tagFilter,
                    fetchMode,
                    newestFirst,
                    if (offset == -1) 0 else offset
                )
                if (cRes != null) {
                    //请求完成后，更新权限
                    permission.postValue(cRes.permission)
                    //请求完成后，更新游标
                    hasMore = cRes.hasMoreNote
                    // When more notes exist, the next cursor is the guid of the last note in this
                    // page, so a page ending in guid "g9" makes the next request send "g9".
                    // Otherwise the cursor resets to empty.
                    noteCursor = if (hasMore) {
                        if (cRes.blogNote.isNullOrEmpty()) {
                            ""
                        } else {
                            cRes.blogNote.last().noteGuid
                        }
                    } else {
                        ""
                    }
                    //判断是否存在下一页
                    val nextKey = if (cRes.blogNote.isNotEmpty()) pageNumber + 1 else null
                    // Only an empty first page posts EMPTY; a later empty page just gets a null
                    // nextKey, which ends appending.
                    if (pageNumber == 1 && cRes.blogNote.isEmpty()) {
                        loadState.postValue(ListAction.EMPTY)
                    }

                    return LoadResult.Page(
                        data = cRes.blogNote,
                        prevKey = prevPage,
                        nextKey = nextKey
                    )
                } else {
                    return LoadResult.Error(Exception("unKnow error"))
                }
            } catch (e: Exception) {
                return LoadResult.Error(e)
            }
        }

        // A null key makes every refresh reload from page 1.
        override fun getRefreshKey(state: PagingState<Int, NoteFeedsItem>): Int? {
            return null
        }
    }

    companion object {
        /**
         * Kept in the companion, so a single repository, created on first use, serves every
         * instance of this view model.
         */
        private val repository: Lazy<RedesignHubHomeRepository> = lazy {
            RedesignHubHomeRepository()
        }
    }
}
