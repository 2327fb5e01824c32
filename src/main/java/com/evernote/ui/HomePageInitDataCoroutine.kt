/*
 * Collects the fragment's view-model paging flow and passes each PagingData it emits to the
 * fragment's list adapter. collectPagingData suspends until the flow completes or the calling
 * coroutine is cancelled.
 */
package com.evernote.ui

import androidx.paging.PagingData
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import kotlinx.coroutines.flow.FlowCollector

internal object HomePageInitDataCoroutine {
    class PagingDataCollector constructor(private val fragment: HomePageNoteListFragment) : FlowCollector<PagingData<NoteFeedsItem>> {
        override suspend fun emit(value: PagingData<NoteFeedsItem>) {
            // Each new generation replaces the one the adapter was showing.
            fragment.listAdapter.submitData(value)
        }
    }

    suspend fun collectPagingData(fragment: HomePageNoteListFragment) {
        fragment.viewModel.pagingData.collect(PagingDataCollector(fragment))
    }
}
