/*
 * Loads a list of guide items from a configuration string and publishes it to observers.
 * loadGuideData moves the work onto an IO coroutine tied to the ViewModel's lifetime and posts
 * whatever readConfigFromApollo returns. That method walks the JSON path "3x" → "light" → "phone"
 * and hands the array to parseItems, which builds one model per object entry. An empty setting, a
 * missing level, an empty array or malformed JSON all end as null rather than an error.
 */
package com.obnevio.cyrilin.guide.vm

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnevio.cyrilin.guide.model.CyriLinGuideItemModel
import app.config2.ConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import org.json.JSONArray
import org.json.JSONObject

class CyriLinGuideViewModel : ViewModel() {
    /**
     * Null when the config is empty, malformed, lacks the expected path or has an empty array, so
     * observers cannot tell these cases apart.
     */
    val guideItems = MutableLiveData<List<CyriLinGuideItemModel>?>()

    fun loadGuideData() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: loadGuideData")
        }
        // postValue rather than setValue because this runs on an IO thread, and LiveData only
        // allows setValue on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            guideItems.postValue(
                readConfigFromApollo()
            )
        }
    }

    /**
     * Runs synchronously on the caller's thread; loadGuideData is the path that keeps the config
     * read and JSON parsing off the main thread.
     */
    fun readConfigFromApollo(): List<CyriLinGuideItemModel>? {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: readConfigFromApollo")
        }
        val configInfo = ConfigManager.getInstance()
            .getValue("ever_marker_guide_config", "")
        // TextUtils.isEmpty treats null and "" alike, so a missing key returns null before any
        // parsing.
        if (TextUtils.isEmpty(configInfo)) {
            return null
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER:" + " parseCyriLinGuideConfig configInfo=$configInfo")
        }
        return try {
            val config = JSONObject(configInfo)
            // The opt* calls return null instead of throwing for absent keys or wrong types, so
            // {"3x":{"dark":{}}} quietly yields null; only text that is not a JSON object reaches
            // the catch.
            val guideLottie = config.optJSONObject("3x")
            val lightMode = guideLottie?.optJSONObject("light")
            lightMode?.optJSONArray("phone")?.let { parseItems(it) }
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, e, "parseCyriLinGuideConfig exception")
            }
            null
        }
    }

    private fun parseItems(array: JSONArray): List<CyriLinGuideItemModel>? {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: getConfigFinally")
        }
        val size = array.length()
        // An empty array gives null, not an empty list, but an array whose entries are all
        // non-objects still yields an empty list.
        if (size == 0) {
            return null
        }
        val items = ArrayList<CyriLinGuideItemModel>()
        for (i in 0 until size) {
            // Non-object entries are skipped, so result positions may not match array indexes.
            val itemObj = array.optJSONObject(i) ?: continue
            // optString returns "" for a missing key, so an item may carry an empty URL or link.
            val imageUrl = itemObj.optString("url")
            val itemLink = itemObj.optString("link")
            items.add(
                CyriLinGuideItemModel(
                    imageUrl,
                    itemLink
                )
            )
        }
        return items
    }
}
