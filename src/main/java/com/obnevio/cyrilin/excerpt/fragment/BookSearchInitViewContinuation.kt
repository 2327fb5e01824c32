/*
 * Passes each paging snapshot from the view model to the list adapter. It scrolls the list to the
 * top first. collectLatest drops an unfinished submit when a newer snapshot arrives.
 */
package com.obnevio.cyrilin.excerpt.fragment

import kotlinx.coroutines.flow.collectLatest
import logging3.Timber as LevelLogger

private suspend inline fun EMBookSearchFragment.initView() {
    this.viewModel.pagingData
        .collectLatest {
            if (LevelLogger.isLoggable(3, null)) LevelLogger.log(3, null, null, "EVER_MARKER: EMBookSearchFragment initView data loaded")

            binding?.bookList?.scrollToPosition(0)

            adapter.submitData(it)
        }
}
