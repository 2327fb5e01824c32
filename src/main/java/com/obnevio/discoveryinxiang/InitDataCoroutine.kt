/*
 * Collects the view model's paging flow and hands each PagingData to the feeds adapter.
 */
package com.obnevio.discoveryinxiang

/**
 * InitDataCoroutine
 * 初始化数据协程
 */
internal suspend fun EverHubRecommendModuleListActivity.initDataCoroutine() {
    viewModel.pagingFlow.collect(PagingDataCollector(activity = this))
}
