/*
 * Keeps an in-memory catalogue of pen covers and fetches three cover-related responses from the
 * account's service, falling back to values cached in AccountPrefs when the network or the parse
 * fails. fetchAllCovers sends a request whose callback stores the parsed cover groups as JSON and
 * then rebuilds coverMap and defaultCoverCodes on an io thread. The lookup methods read only those
 * two maps, so they return nothing useful until a fetch or a cache load has finished. The
 * recommend and cover-list fetches do not touch the maps: they hand results to caller lambdas and
 * cache the raw body only after it passes the code and non-empty checks.
 */
package com.obnevio.ralverix

import android.text.TextUtils
import com.evernote.Evernote
import io.reactivex.Observable
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.ralverix.bean.CoverDetailInfo
import com.obnevio.ralverix.bean.CoverListInfo
import com.obnevio.ralverix.bean.CoverListResponse
import com.obnevio.ralverix.bean.RalveRixAllCoverBean
import com.obnevio.ralverix.bean.RalveRixCoverInfoResponse
import com.obnevio.ralverix.bean.RalveRixReCommendCoverResponse
import com.obnevio.utils.AccountPrefs
import interceptor.AppEventBusHolder
import app.net.callback.ResponseHandler as Callback
import io.reactivex.ObservableEmitter
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as AppLogger
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

object CoverManager {

    /**
     * Preference keys: the first holds the re-serialized cover groups, and the other two hold raw
     * response bodies that passed validation.
     */
    private const val CACHE_KEY_COVER_INFO = "key_ever_pen_cover_info"
    private const val CACHE_KEY_RECOMMEND_COVER_INFO = "key_ever_pen_recommend_cover_info"
    private const val CACHE_KEY_COVER_LIST_INFO = "key_ever_pen_cover_list_info"


    /**
     * Cover code to cover detail, written from an io thread by loadCovers and read from callers'
     * threads. On a duplicate code, the group handled later in loadCovers wins.
     */
    private var coverMap = ConcurrentHashMap<Int, CoverDetailInfo>()
    /**
     * Default cover code per type, holding only the types whose group was present in the last
     * loaded bean.
     */
    private var defaultCoverCodes = ConcurrentHashMap<RalveRixType, Int>()
    private val gson by lazy { Gson() }


    /**
     * Persists the groups before rebuilding the maps, so loadCacheData can restore this same bean
     * after a later failed fetch.
     */
    private fun saveCoverInfo(coverInfo: RalveRixAllCoverBean) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "initData coverInfo::: $coverInfo")
        }
        val json = gson.toJson(coverInfo)
        saveString(CACHE_KEY_COVER_INFO, json)
        cacheBean(coverInfo)
    }

    /**
     * Clears both maps at once and refills them asynchronously, so lookups made between the clear
     * and the end of loadCovers see empty or partial maps. The subscriber only logs, and nothing
     * waits for completion.
     */
    private fun cacheBean(coverInfo: RalveRixAllCoverBean) {
        coverMap.clear()
        defaultCoverCodes.clear()
        Observable.create<Int> {
            loadCovers(coverInfo, it)
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe {

                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "cover size $it  default size ${defaultCoverCodes.size}")
                }
            }
    }

    /**
     * Walks the nine nullable groups in a fixed order, indexing every cover by coverCode and
     * recording each present group's default under its type; an absent group leaves its type with
     * no default. Emits the final map size once, then completes. Example: if classic holds covers
     * 1 and 2 and sample holds cover 2, code 2 ends up mapped to the sample entry and 2 is
     * emitted.
     */
    fun loadCovers(coverInfo: RalveRixAllCoverBean, it: ObservableEmitter<Int>) {
        coverInfo.classic?.let {
            val coverInfoList = it.coverInfoList
            for (cover in coverInfoList) {
                coverMap[cover.coverCode] = cover
            }
            defaultCoverCodes[RalveRixType.CLASSIC_TYPE] = it.defaultCoverCode
        }
        coverInfo.pocket?.let {
            val coverInfoList = it.coverInfoList
            for (cover in coverInfoList) {
                coverMap[cover.coverCode] = cover
            }
            defaultCoverCodes[RalveRixType.POCKET_TYPE] = it.defaultCoverCode
        }
        coverInfo.copyBook?.let {
            val coverInfoList = it.coverInfoList
            for (cover in coverInfoList) {
                coverMap[cover.coverCode] = cover
            }
            defaultCoverCodes[RalveRixType.COPYBOOK_TYPE] = it.defaultCoverCode
        }
        coverInfo.writingBoard?.let {
            val coverInfoList = it.coverInfoList
            for (cover in coverInfoList) {
                coverMap[cover.coverCode] = cover
            }
            defaultCoverCodes[RalveRixType.HANDWRITING_BOARD_TYPE] = it.defaultCoverCode
        }
        coverInfo.coil?.let {
            val coverInfoList = it.coverInfoList
            for (cover in coverInfoList) {
                coverMap[cover.coverCode] = cover
            }
            defaultCoverCodes[RalveRixType.COIL_TYPE] = it.defaultCoverCode
        }
        coverInfo.writingBoard2?.let {
            val coverInfoList = it.coverInfoList
            for (cover in coverInfoList) {
                coverMap[cover.coverCode] = cover
            }
            defaultCoverCodes[RalveRixType.HANDWRITING_BOARD_TYPE_V2] = it.defaultCoverCode
        }
        coverInfo.b5?.let {
            val coverInfoList = it.coverInfoList
            for (cover in coverInfoList) {
                coverMap[cover.coverCode] = cover
            }
            defaultCoverCodes[RalveRixType.B5] = it.defaultCoverCode
        }
        coverInfo.ralveRix?.let {
            val coverInfoList = it.coverInfoList
            for (cover in coverInfoList) {
                coverMap[cover.coverCode] = cover
            }
            defaultCoverCodes[RalveRixType.PEN_EVER] = it.defaultCoverCode
        }
        coverInfo.sample?.let {
            val coverInfoList = it.coverInfoList
            for (cover in coverInfoList) {
                coverMap[cover.coverCode] = cover
            }
            defaultCoverCodes[RalveRixType.SAMPLE] = it.defaultCoverCode
        }
        it.onNext(coverMap.size)
        it.onComplete()
    }

    /**
     * Returns null when the code is unknown or while the maps are being rebuilt.
     */
    fun getCoverDetail(coverCode: Int): CoverDetailInfo? {
        return coverMap[coverCode]
    }

    /**
     * The argument is looked up as a cover code, and the result is every cached cover sharing that
     * cover's typeCode, itself included. Example: if cover 7 has typeCode 3, passing 7 returns all
     * covers with typeCode 3, while an unknown code returns an empty list. Order follows map
     * iteration.
     */
    fun getCoversByType(coverType: Int): ArrayList<CoverDetailInfo> {
        val coverDetailInfo = getCoverDetail(coverType)
        val covers = coverMap.values
        val coverList = arrayListOf<CoverDetailInfo>()
        for (cover in covers) {
            if (coverDetailInfo != null && cover.typeCode == coverDetailInfo.typeCode) {
                coverList.add(cover)
            }
        }
        return coverList
    }

    fun getDefaultCoverCode(coverType: RalveRixType): Int? {
        return defaultCoverCodes[coverType]
    }

    /**
     * Returns the map's live key view, so it changes as cacheBean clears and refills coverMap.
     */
    fun getCoverKeys():Set<Int>{
        return coverMap.keys
    }

    /**
     * True only when the code is cached and its cover's typeCode equals the SAMPLE type; an empty
     * map gives false.
     */
    fun isSampleCover(coverCode :Int):Boolean{
        val samplecovers = coverMap.values.filter { it.typeCode == RalveRixType.SAMPLE.type }
        return samplecovers.any { it.coverCode == coverCode }
    }

    /**
     * When nothing is cached, the maps are left as they are rather than cleared.
     */
    private fun loadCacheData(){
        val coverInfoStr = getCacheString(CACHE_KEY_COVER_INFO)
        if (TextUtils.isEmpty(coverInfoStr)) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "initCacheData empty")
            }
        } else {
            // Only the map part of the response is stored, so it parses directly as
            // RalveRixAllCoverBean.
            val coverInfo = gson.fromJson(coverInfoStr, RalveRixAllCoverBean::class.java)
            cacheBean(coverInfo)
        }
    }

    /**
     * Parse errors and transport failures both end in loadCacheData, so the maps are rebuilt from
     * the last saved groups whenever a fetch does not yield a bean.
     */
    class CoverInfoCallback : Callback() {

        override fun onSuccess(statusCode: Int, response: String?) {
            runCatching {
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "getAllCoverInfo response -> $response")
                }
                Gson().fromJson(
                    response,
                    RalveRixCoverInfoResponse::class.java
                ).map
            }.onSuccess { allCoverInfo ->
                saveCoverInfo(allCoverInfo)
            }.onFailure { ex ->
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "getAllCoverInfo $ex")
                }
                loadCacheData()
            }
        }

        override fun onFailure(statusCode: Int, error: String?) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "getAllCoverInfo statusCode: $statusCode  error: $error")
            }
            loadCacheData()
        }
    }

    /**
     * With no network, the callback's failure path runs synchronously on the caller's thread and
     * no request is sent.
     */
    fun fetchAllCovers(
    ) {
        val callback: Callback = CoverInfoCallback()
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onFailure(404, "")
            return
        }
        val request = AppEventBusHolder.getInstance().newRequest()
        // If reading the account fails, the address stays empty and the request goes to the bare
        // path; a failed token read likewise sends an empty auth header.
        var realAddress = ""
        var auth = ""
        // Network state is checked again here; if it has dropped since the first check, the
        // address stays empty.
        if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            try {
                realAddress = AccountUtils.defaultAccount().accountInfo.serviceUrl()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        request.url("$realAddress/third/pen/getCoverInfo")
        if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            try {
                auth = AccountUtils.defaultAccount().accountInfo.authToken()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        request.addHeader("auth", auth)
        request.execute(callback)
    }

    /**
     * onResult receives codes from a fresh or cached response, and onFallback runs when a body
     * fails to parse or nothing is cached.
     */
    class RecommendCoverCallback(
        private val onResult: (covers: ArrayList<Int>) -> Unit,
        private val onFallback: () -> Unit
    ) : Callback() {

        override fun onSuccess(statusCode: Int, response: String?) {
            runCatching {
                gson.fromJson(
                    response,
                    RalveRixReCommendCoverResponse::class.java
                )
            }.onSuccess { result ->
                if (result?.commonResponse?.code != 0 || result?.coverCodeList.isNullOrEmpty()) {
                    // A non-zero code or an empty list goes through this object's onFailure, so
                    // the cached response is used instead of the rejected one.
                    onFailure(0, "response data error")
                } else {
                    // The body is saved only after the check above, so within this object the
                    // recommend cache never holds a rejected response, and the cached path below
                    // can read coverCodeList directly.
                    onResult(result.coverCodeList)
                    response?.let {
                        saveString(CACHE_KEY_RECOMMEND_COVER_INFO, it)
                    }
                }
            }.onFailure {
                // A body that fails to parse skips the cache and goes straight to the fallback.
                onFallback()
            }
        }

        /**
         * Also reached directly with status 404 when the network is unreachable, and with status 0
         * for rejected data.
         */
        override fun onFailure(statusCode: Int, error: String?) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "getRecommendCoverInfo  onFailure statusCode $statusCode   error $error")
            }
            val content = getCacheString(CACHE_KEY_RECOMMEND_COVER_INFO)
            if (TextUtils.isEmpty(content)) {
                onFallback()
            } else {
                val result = gson.fromJson(
                    content,
                    RalveRixReCommendCoverResponse::class.java
                )
                onResult(result.coverCodeList)
            }
        }
    }

    fun fetchRecommendCoverCodes(
        onResult: (covers: ArrayList<Int>) -> Unit,
        onFallback: () -> Unit
    ) {
        val callback = RecommendCoverCallback(onResult, onFallback)
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onFailure(404, "")
            return
        }
        val request = AppEventBusHolder.getInstance().newRequest()
        var realAddress = ""
        var auth = ""
        if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            try {
                realAddress = AccountUtils.defaultAccount().accountInfo.serviceUrl()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        request.url("$realAddress/third/pen/getCoverInfoForHomepage")
        if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            try {
                auth = AccountUtils.defaultAccount().accountInfo.authToken()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        request.addHeader("auth", auth)
        request.execute(callback)
    }

    /**
     * Follows the same flow as RecommendCoverCallback but for grouped cover lists, with its own
     * cache key and with logging of parse errors.
     */
    class CoverListCallback(
        private val onResult: (components: ArrayList<CoverListInfo>) -> Unit,
        private val onFallback: () -> Unit
    ) : Callback() {

        override fun onSuccess(statusCode: Int, response: String?) {
            runCatching {
                Gson().fromJson(
                    response,
                    CoverListResponse::class.java
                )
            }.onSuccess { result ->
                if (result?.commonResponse?.code != 0 || result?.coverInfoList.isNullOrEmpty()) {
                    onFailure(0, "response data error ")
                } else {
                    onResult(result.coverInfoList)
                    response?.let {
                        saveString(CACHE_KEY_COVER_LIST_INFO, it)
                    }
                }
            }.onFailure { ex ->
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "getCoverListInfo  onSuccess exception $ex")
                }
                // As in the recommend flow, a parse error does not consult the cache.
                onFallback()
            }
        }

        override fun onFailure(statusCode: Int, error: String?) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "getCoverListInfo  onFailure statusCode $statusCode error $error")
            }
            val content = getCacheString(CACHE_KEY_COVER_LIST_INFO)
            if (TextUtils.isEmpty(content)) {
                onFallback()
            } else {
                val result = gson.fromJson(
                    content,
                    CoverListResponse::class.java
                )
                onResult(result.coverInfoList)
            }

        }
    }

    /**
     * Shares the request-building steps of fetchAllCovers, differing only in path and callback.
     */
    fun fetchCoverListByGroup(
        onResult: (ArrayList<CoverListInfo>) -> Unit,
        onFallback: () -> Unit
    ) {
        val callback = CoverListCallback(onResult, onFallback)
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onFailure(404, "")
            return
        }
        val request = AppEventBusHolder.getInstance().newRequest()
        var realAddress = ""
        var auth = ""
        if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            try {
                realAddress = AccountUtils.defaultAccount().accountInfo.serviceUrl()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        request.url("$realAddress/third/pen/getCoverInfoByCustomizedGroup")
        if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            try {
                auth = AccountUtils.defaultAccount().accountInfo.authToken()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        request.addHeader("auth", auth)
        request.execute(callback)
    }

    /**
     * An empty result here is what every callback treats as no cache.
     */
    fun getCacheString(key: String): String {
        return AccountPrefs.getString(Evernote.getInstance(), key)
    }

    fun saveString(key: String, value: String) {
        AccountPrefs.putString(Evernote.getInstance(), key, value)
    }
}
