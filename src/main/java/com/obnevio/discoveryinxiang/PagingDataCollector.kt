/*
 * Forwards each PagingData that the recommend list flow emits to the activity's feeds adapter.
 */
package com.obnevio.discoveryinxiang

import androidx.paging.PagingData
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import kotlinx.coroutines.flow.FlowCollector

internal class PagingDataCollector(private val activity: EverHubRecommendModuleListActivity) : FlowCollector<PagingData<NoteFeedsItem>> {
    override suspend fun emit(value: PagingData<NoteFeedsItem>) {
        activity.feedsAdapter.submitData(value)
    }
}
