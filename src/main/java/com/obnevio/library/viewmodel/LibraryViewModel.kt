/*
 * Drives a paged image-material search list and its search controls. Keyword text, the keyword
 * icon toggle, sort type and selected filters are held in LiveData that the ViewModel observes
 * forever. Any change invalidates the current MaterialDataSource. Paging then asks
 * MaterialDataSourceFactory for a fresh source, whose loads call buildSearchRequest to read those
 * values again. Filter definitions come from fetchFiltersData, and a membership update also forces
 * a refresh. Load progress and failures surface through loadState and error.
 */
package com.obnevio.library.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Config
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import androidx.paging.toLiveData
import com.evernote.client.tracker.Tracker
import com.obnevio.library.Filter
import com.obnevio.library.FilterOption
import com.obnevio.library.SelectFilter
import com.obnevio.library.bean.GetFiltersRequest
import com.obnevio.library.bean.SortType
import com.obnevio.library.bean.ThirdPartyHotWordResponse
import com.obnevio.library.bean.ThirdPartyMaterial
import com.obnevio.library.bean.ThirdPartyMaterialDetailRequest
import com.obnevio.library.bean.ThirdPartyMaterialHotWordsRequest
import com.obnevio.library.bean.ThirdPartyMaterialProductInfo
import com.obnevio.library.bean.ThirdPartyMaterialType
import com.obnevio.library.bean.ThirdPartySearchRequest
import com.obnevio.library.repository.LibraryRepository
import com.obnevio.livedata.PropertyAwareMutableLiveData
import com.obnevio.membership.MembershipListener
import com.obnevio.membership.MembershipManager
import com.obnevio.membership.model.Membership
import com.obnevio.membership.model.MembershipType
import either.Either
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging3.Timber as Logger

/**
 * 素材库页面ViewModel
 */
class LibraryViewModel(
        val repository: LibraryRepository
) : ViewModel(), MembershipListener {

    init {
        // Registers for membership changes; onCleared removes it through removeMaterialListener.
        MembershipManager.getInstance().addListener(MembershipType.MATERIAL_VIP, this)
    }

    // 当前分页索引
    val pageIndex = MutableLiveData<Int>(0)

    // 加载数据出错时的异常
    val error = MutableLiveData<Throwable>()

    // 刷新信号
    val refreshSignal = MutableLiveData<Any>()

    // 加载状态
    val loadState = MutableLiveData(LoadState2.NORMAL)

    private val config = Config(pageSize = 10)
    private val dataSourceFactory = MaterialDataSourceFactory()
    /**
     * With only pageSize given, the Paging Config defaults the initial load hint to three pages,
     * so the first request asks for 30 items.
     */
    val pagedList = dataSourceFactory.toLiveData(config)

    // 搜索的关键词
    val keywords = PropertyAwareMutableLiveData<String>("")
    /**
     * Only toggleKeywordsIcon changes this; its value is sent with every search request.
     */
    private val keywordsIconToggle = PropertyAwareMutableLiveData<Boolean>(false)

    // 排序类型（最佳匹配、最新上架）
    val sortType = PropertyAwareMutableLiveData(SortType.BEST)

    // 筛选条件列表
    private val mutableFilters = MutableLiveData<List<Filter>>()
    val filters: LiveData<List<Filter>> = mutableFilters

    // 筛选条件转换为选中的筛选项
    private val selectFilters: LiveData<List<SelectFilter>> = Transformations.map(filters, SelectFilterMapper)

    /**
     * Reads each search LiveData's value at call time, so every page request uses whatever the
     * controls hold when that page loads.
     */
    fun buildSearchRequest(index: Int, pageNum: Int) =
            ThirdPartySearchRequest.Builder()
                    // 搜索的素材类型
                    .materialType(ThirdPartyMaterialType.IMAGE_TYPE_6)
                    // 搜索的关键词
                    .keywords(keywords.value)
                    .keywordsIcon(keywordsIconToggle.value)
                    // 用户选中的筛选条件
                    .selectFilter(selectFilters.value)
                    // 当前是第几页
                    .pageIndex(index)
                    // 一次加载多少条数据
                    .pageNum(pageNum)
                    // 排序方法
                    .sortType(sortType.value)
                    .build()

    // 搜索条件变化时刷新列表
    private val observer = Observer<Any> { invalidateMaterials() }

    init {
        keywordsIconToggle.observeForever(observer)
        keywords.observeForever(observer)
        sortType.observeForever(observer)
        selectFilters.observeForever(observer)
    }

    /**
     * 加载筛选条件列表
     */
    fun fetchFiltersData() {
        viewModelScope.launch {
            val rsp = repository.getFilter(GetFiltersRequest())

            if (rsp is Either.Right) {
                // A success without data still publishes an empty list, the same as a failure, so
                // observers of filters always get a value.
                mutableFilters.value = rsp.b.data?.filters ?: arrayListOf()
            }

            if (rsp is Either.Left) {
                mutableFilters.value = arrayListOf()
            }
        }
    }

    /**
     * 加载素材详情
     * @param materialId String
     */
    suspend fun fetchMaterialDetail(materialId: String): Either<Throwable, ThirdPartyMaterial> {
        // Detail is always requested for the image material type used by the search.
        return repository.detail(ThirdPartyMaterialDetailRequest(
                ThirdPartyMaterialType.IMAGE_TYPE_6,
                materialId
        ))
    }

    fun loadHotAndSearchWords(hotWordsRequest: ThirdPartyMaterialHotWordsRequest,
                              requestCallBack: (Boolean, ThirdPartyHotWordResponse?) -> Unit) {
        viewModelScope.launch {
            val rsp = repository.fetchHotWords(hotWordsRequest)

            if (rsp is Either.Right) {
                val rspData = rsp.b
                // Stamps the response with the local time it arrived before passing it on.
                rspData.searchTime = System.currentTimeMillis()
                requestCallBack.invoke(true, rspData)
            }

            if (rsp is Either.Left) {
                // On failure the callback gets false and no data.
                requestCallBack.invoke(false, null)
            }
        }
    }

    override fun onCleared() {
        MembershipManager.getInstance().removeMaterialListener(this)
    }

    override fun onMembershipChanged(membership: Membership?, updated: Boolean) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - loadPeanutsTierInfo update $updated")
        }
        // Only an actual update refreshes the list; other notifications are just logged.
        if (updated) {
            invalidateMaterials()
        }
    }

    suspend fun fetchProductInfo(materialId: String): Either<Throwable, ThirdPartyMaterialProductInfo> {
        return repository.productInfo(materialId)
    }

    /**
     * 刷新列表
     */
    fun invalidateMaterials() {
        // Invalidating makes pagedList create a new data source and run loadInitial again. Before
        // the first create this is null and nothing happens.
        dataSourceFactory.currentDataSource?.invalidate()
    }

    /**
     * 关键词Icon状态切换
     */
    fun toggleKeywordsIcon() {
        // A missing value counts as false, so the first toggle sets true.
        keywordsIconToggle.value = !(keywordsIconToggle.value ?: false)
    }

    /**
     * 排序方式更新
     * @param type SortType
     */
    fun changeSortType(type: SortType) {
        when(type) {
            SortType.BEST -> Tracker.trackEvent("Library", "click_best", "", null)
            SortType.TIME -> Tracker.trackEvent("Library", "click_time", "", null)
            else -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_PIN] - unexpected call $type")
                }
            }
        }
        // Set after tracking, even for unexpected types, so the observer still refreshes the list.
        sortType.value = type
    }

    /**
     * 筛选条件选项变化
     * @param index Int 选项下标
     * @param byOption Boolean 按选项 or 按开关
     * @param radioValue Boolean? 开关值
     * @param option FilterOption? 选中的选项
     */
    fun selectFilterOption(index: Int, byOption: Boolean, radioValue: Boolean?, option: FilterOption?) {
        // Index must be within the filter list; an empty or missing list is ignored.
        if (mutableFilters.value.isNullOrEmpty()) {
            return
        }

        val item = mutableFilters.value?.get(index)
        item?.let { filter ->
            if (byOption) {
                filter.selectedOption = option
            } else {
                filter.selectedRadio = radioValue
            }
            // The filter was changed in place, so reassigning the same list is what makes filters,
            // selectFilters and the refresh observer fire.
            mutableFilters.value = mutableFilters.value

            // Tracked label: an option of "NO_FILTER" becomes "all", a missing option or value
            // becomes "", and a toggle reports its Boolean as text, including "null".
            val name = if (byOption) {
                filter.selectedOption?.run {
                    if ("NO_FILTER" == optionValue) {
                        "all"
                    } else {
                        optionValue ?: ""
                    }
                } ?: ""
            } else {
                radioValue.toString()
            }

            Tracker.trackEvent("Library", "click_${filter.code}", name, null)
        }
    }

    // 分页加载的数据源
    inner class MaterialDataSource : PageKeyedDataSource<Int, ThirdPartyMaterial>() {
        /**
         * Holds the latest load; starting a new load cancels the previous one, so a stale response
         * never reaches its callback.
         */
        private var loadJob: Job? = null

        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, ThirdPartyMaterial>) {
            loadJob?.cancel()
            // postValue because Paging may call loadInitial off the main thread.
            loadState.postValue(LoadState2.LOADING)
            loadJob = viewModelScope.launch {
                // Page numbers sent to the server start at 1.
                val result = repository.search(buildSearchRequest(1, params.requestedLoadSize))

                if (result is Either.Right) {
                    val data = result.b
                    if (data.isEmpty()) {
                        loadState.postValue(LoadState2.EMPTY)
                    } else {
                        loadState.postValue(LoadState2.NORMAL)
                    }
                    // No previous key, so Paging never pages backward. Next key example:
                    // requestedLoadSize 30 gives 1 + 30 / 10 = 4. loadAfter then requests page 4
                    // of size 10, which follows the 30 items already loaded.
                    callback.onResult(data, null, 1 + params.requestedLoadSize / 10)
                } else if (result is Either.Left) {
                    // show error
                    loadState.postValue(LoadState2.ERROR)
                    // On failure the callback is never invoked, so the list stays empty until the
                    // next invalidate.
                    error.postValue(result.a)
                }
            }
        }

        /**
         * Left unimplemented: loadInitial passes no previous key, so Paging has no key to request
         * a page before.
         */
        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, ThirdPartyMaterial>) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "loadBefore called unexpected")
            }
        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, ThirdPartyMaterial>) {
            loadJob?.cancel()
            loadJob = viewModelScope.launch {
                // Later pages use a fixed size of 10, which matches the config pageSize, so page
                // number times 10 lines up with items already loaded.
                val result = repository.search(buildSearchRequest(params.key, 10))
                if (result is Either.Right) {
                    // Each successful page advances the key by one, so page 4 leads to page 5.
                    callback.onResult(result.b, params.key + 1)
                } else if (result is Either.Left) {
                    // show error
                    loadState.postValue(LoadState2.ERROR)
                    error.postValue(result.a)
                }
            }
        }
    }

    inner class MaterialDataSourceFactory : DataSource.Factory<Int, ThirdPartyMaterial>() {
        /**
         * The most recently created source; invalidateMaterials targets only this one.
         */
        var currentDataSource: MaterialDataSource? = null

        /**
         * Paging calls this for the first load and again after each invalidate.
         */
        override fun create(): DataSource<Int, ThirdPartyMaterial> {
            val result = MaterialDataSource()
            this.currentDataSource = result
            return result
        }
    }
}
