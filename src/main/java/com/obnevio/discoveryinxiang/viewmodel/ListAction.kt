package com.obnevio.discoveryinxiang.viewmodel

/*
* Actions posted to the list UI.
* */
enum class ListAction {
    /**
     * HubRecommendModuleListViewModel.refresh() posts REFRESH after resetting its cursor.
     */
    EMPTY,REFRESH
}
