/*
 * Fetches each A/B test's assignment from a server and caches it as JSON in AccountPrefs, keyed
 * per test and per account. fetchAllTests walks every ABTestId. A test is skipped if it has cached
 * winning-group attributes or a cached aborted experiment. Otherwise the winning group is
 * requested, and when that response has no group or fails, the experiment data is requested
 * instead. Both requests subscribe on the io scheduler and write their results through the save
 * methods, while getWinGroupAttributes reads only the cache: first the winner's attributes, then
 * the assigned group's attributes while the cached test is available.
 */
package com.obnevio.abtest

import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.utils.AccountPrefs
import device.DeviceInfo
import logging3.Timber as Logger
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import io.reactivex.Observable as Observable2
import schedulers.RxSchedulers

/**
 * abtest sdk
 */
object AbTest {

    /**
     * Decides from the cache alone whether a test still needs a network call: a stored winner
     * means the test is finished, and an aborted status means it is never fetched again, so only
     * tests with no cache or a non-aborted status reach fetchWinGroup.
     */
    private fun fetchSingleTest(testGuid: String) {
        val winGroupAttribute = loadWinGroupAttribute(testGuid)
        if (winGroupAttribute != null) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "abtest  testFinished: $testGuid")
            }
            return
        }
        val cachedData = loadExperimentData(testGuid)
        if (cachedData?.isTestAborted() == true) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "abtest  testAborted: $testGuid")
            }
            return
        }
        // test未结束也未抛弃，则认为仍处于测试中
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "abtest fetchSingleTest testGuid: $testGuid")
        }
        fetchWinGroup(testGuid)
    }

    /**
     * Returns null when there is no winner, no cached experiment, a status other than NORMAL, or
     * no assigned group; for example, a cached experiment that has a group but an aborted status
     * yields null.
     */
    fun getWinGroupAttributes(test: ABTestId): Map<String, String>? {
        // 如果当前存在优胜组则获取优胜组配置参数
        val extra = loadWinGroupAttribute(test.testGuid)
        if (extra != null) {
            return extra
        }
        val testGuid = test.testGuid
        val extra2 = loadExperimentData(testGuid)
        if (extra2 != null) {
            // 只有状态NORMAL才是处于测试过程
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "abtest test status : ${extra2.status}    testGuid:$testGuid")
            }
            // Status is checked only on this path, so cached winner attributes are returned even
            // when the cached experiment says aborted.
            if (extra2.isTestAvailable()) {
                val group = extra2.group
                if (group != null) {
                    return group.attributeValues
                }
            }
        }
        return null
    }

    /**
     * The try wraps the whole loop, so an exception thrown synchronously for one test, such as the
     * one fetchWinGroup throws for an empty guid, skips every later ABTestId; failures inside the
     * requests themselves go to their own error callbacks instead.
     */
    fun fetchAllTests() {
        try {
            ABTestId.values().forEach { fetchSingleTest(it.testGuid) }
        } catch (ex: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, ex, "abtest fetchAllTest failed !")
            }
        }
    }

    /**
     * Runs only from fetchWinGroup's callbacks when no winner is known, so the cached Data can
     * serve the assigned group's attributes until a winner exists.
     */
    private fun fetchExperiment(testGuid: String) {
        // 组装SDK参数
        val token = AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""
        val rawUserAgent = DeviceInfo.getUserAgent()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "token = ***")
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "userAgent = $rawUserAgent")
        }

        // 组装接口参数
        val deviceId = DeviceInfo.getDeviceId()
        val param = ExperimentParam(2, "10.8.89", deviceId, 1, testGuid)
        // runCatching swallows exceptions raised while building and subscribing the request,
        // including the one from the !! below if initRetrofit leaves retrofit null.
        runCatching {
            val contentType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
            val body: RequestBody = RequestBody.create(contentType, Gson().toJson(param))

            // 请求接口
            val retrofitManager = RetrofitManager.getInstance()
            // The shared Retrofit instance is created lazily on first use by either request.
            if (retrofitManager.retrofit == null) {
                retrofitManager.initRetrofit()
            }
            retrofitManager.retrofit!!.create(ExperimentApi::class.java)
                .participateExperiment(rawUserAgent, token, body)
                .subscribeOn(RxSchedulers.io())
                .subscribe({ result ->
                        // 缓存测试数据
                        result.data?.let { data -> saveExperimentData(data, testGuid) }
                    },
                    {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, it, "abtest fetchExperiment error")
                        }
                    }
                )
        }
    }

    /**
     * 获取优胜组，未获取到优胜组时重新获取实验数据
     *
     * @param testGuid 用来缓存最新配置参数的key
     */
    private fun fetchWinGroup(testGuid: String) {
        val token = AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""
        val rawUserAgent = DeviceInfo.getUserAgent()

        // testGuid为空时抛出异常
        if (testGuid.isEmpty()) {
            Observable2.just<WinGroupResult?>(null)
            throw NullPointerException()
        }

        // 组装接口参数
        val deviceId = DeviceInfo.getDeviceId()
        val param = WinGroupParam(2, "10.8.89", deviceId, testGuid)

        // 请求接口
        val contentType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val body: RequestBody = RequestBody.create(contentType, Gson().toJson(param))
        val retrofitManager = RetrofitManager.getInstance()
        if (retrofitManager.retrofit == null) {
            retrofitManager.initRetrofit()
        }
        // Unlike fetchExperiment, no runCatching surrounds this call, so an exception while
        // building or subscribing propagates through fetchSingleTest to fetchAllTests.
        retrofitManager.retrofit!!.create(ExperimentApi::class.java)
            .winGroup(rawUserAgent, token, body)
            .subscribeOn(RxSchedulers.io())
            .subscribe(
                { winGroupRsp: WinGroupResult? ->
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "abtest: fetchWinGroup: $winGroupRsp")
                    }
                    // Non-null data is the winning Group; when the response or its data is null,
                    // the test counts as still running and the experiment is fetched instead.
                    winGroupRsp?.data?.run {
                        // 本地优胜组配置参数用于配置
                        saveWinGroupAttribute(this, testGuid)
                    } ?: run {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "abtest fetchWinGroup success but test not finished! $testGuid")
                        }
                        fetchExperiment(testGuid)
                    }
                },
                {
                    // A failed winner request also falls back to fetchExperiment, so the cache
                    // still receives the current assignment.
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "abtest fetchWinGroup failed: $it")
                    }
                    fetchExperiment(testGuid)
                }
            )
    }

    /**
     * 保存获取的配置信息至本地，用于优胜组配置参数未选定前充当默认的配置参数
     *
     */
    internal fun saveExperimentData(data: Data, testGuid: String) {
        // Stores the whole Data under experimentPrefKey, replacing any previous entry; any
        // serialization or write failure is dropped silently.
        runCatching {
            val context = Evernote.getAppContext()
            val key = experimentPrefKey(testGuid)
            val json = Gson().toJson(data)
            AccountPrefs.putString(context, key, json)
        }
    }

    /**
     * 获取本地缓存的配置信息，用于优胜组配置参数未选定前充当默认的配置参数
     *
     * @return 有效的实验数据，或者null
     */
    private fun loadExperimentData(testGuid: String): Data? {
        // An empty or missing entry returns null without parsing, and JSON that Gson cannot parse
        // is logged and also returns null, so callers treat a corrupt entry like no cache.
        val json =
            AccountPrefs.getString(Evernote.getAppContext(), experimentPrefKey(testGuid), "")
        return if (!TextUtils.isEmpty(json)) {
            try {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "abtest getExperimentData json: $json")
                }
                val type = object : TypeToken<Data?>() {}.type
                Gson().fromJson<Data>(json, type)
            } catch (ex: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, ex, "abtest getExperimentData failed!")
                }
                null
            }
        } else {
            null
        }
    }

    /**
     * Combines the test guid with the current account's user id, so each account keeps its own
     * cache; for example, guid abc for user 42 gives pref_key_abtest_experiment-abc-42.
     */
    private fun experimentPrefKey(testGuid: String) =
        "pref_key_abtest_experiment-$testGuid-${AccountUtils.accountManager().getAccount().getUserId()}"

    /**
     * 保存获取的优胜组配置信息至本地
     *
     * @param group winGroup对应的实验组信息
     */
    private fun saveWinGroupAttribute(group: Group, testGuid: String) {
        // Only the attribute map is stored, not the whole Group; when the map is null nothing is
        // written, so fetchSingleTest requests the winner again next time.
        val attributeValues: Map<String, String>? = group.attributeValues
        if (attributeValues != null) {
            runCatching {
                val context = Evernote.getAppContext()
                val key = winGroupPrefKey(testGuid)
                val json = Gson().toJson(attributeValues)
                AccountPrefs.putString(
                    context,
                    key,
                    json
                )
            }
        }
    }

    /**
     * 获取本地缓存的优胜组配置参数
     *
     * @return 指定类型的配置参数或者null
     */
    private fun loadWinGroupAttribute(testGuid: String): Map<String, String>? {
        val json =
            AccountPrefs.getString(Evernote.getAppContext(), winGroupPrefKey(testGuid), "")
        // Only an empty string counts as absent, so a stored empty map serialized as {} still
        // parses to a non-null map and marks the test finished for fetchSingleTest.
        return if (!TextUtils.isEmpty(json)) {
            try {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "abtest getWinGroupAttribute json: $json")
                }
                val type = object : TypeToken<Map<String?, String?>?>() {}.type
                Gson().fromJson<Map<String, String>>(json, type)
            } catch (ex: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, ex, "abtest getWinGroupAttribute failed!")
                }
                null
            }
        } else {
            null
        }
    }

    /**
     * Uses a different prefix from experimentPrefKey, so the winner and experiment caches for one
     * test never share a key.
     */
    private fun winGroupPrefKey(testGuid: String) =
        "pref_key_abtest_win_group-$testGuid-${AccountUtils.accountManager().getAccount().getUserId()}"
}
