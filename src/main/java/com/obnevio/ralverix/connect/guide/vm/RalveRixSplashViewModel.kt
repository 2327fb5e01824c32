/*
 * Loads guide image entries from a remote config string and publishes them to observers.
 * loadSplashData runs readSplashConfig on the IO dispatcher and posts the result to splashItems,
 * so observers receive it on the main thread. readSplashConfig follows the JSON path 3x, then
 * light, then phone, and passes that array to parseItems, which builds one model per object
 * element. An empty config, a missing key, an empty array or a parse exception all give null.
 */
package com.obnevio.ralverix.connect.guide.vm

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnevio.ralverix.connect.guide.model.RalveRixSplashItemModel
import app.config2.ConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as AppLogger
import org.json.JSONArray
import org.json.JSONObject

internal class RalveRixSplashViewModel : ViewModel() {
    /**
     * Observers must handle null as well as a list, since null means no usable config was found.
     */
    val splashItems = MutableLiveData<List<RalveRixSplashItemModel>?>()

    fun loadSplashData() {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "PEN_EVER: loadSplashData")
        }
        viewModelScope.launch(Dispatchers.IO) {
            val resultModels = readSplashConfig()
            // postValue is needed because this runs on a background thread, where setValue would
            // throw.
            splashItems.postValue(resultModels)
        }
    }


    // Reads the guide images from the remote config entry at 3x -> light -> phone
    fun readSplashConfig(): List<RalveRixSplashItemModel>? {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "PEN_EVER: readConfigFromApollo")
        }
        var resultModels: List<RalveRixSplashItemModel>? = null
        // A missing key falls back to an empty string, which the check below turns into a null
        // result.
        val configInfo = ConfigManager.getInstance().getValue("ever_pen_guide_image", "")
        if (TextUtils.isEmpty(configInfo)) {
            return resultModels
        }
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "PEN_EVER: parseRalveRixGuideConfig configInfo=$configInfo")
        }
        // Malformed JSON throws here, and the catch below logs it, leaving the result null.
        try {
            val rootObj = JSONObject(configInfo)
            val threeX = rootObj.optJSONObject("3x")
            if (threeX != null) {
                val light = threeX.optJSONObject("light")
                if (light != null) {
                    val imgArray = light.optJSONArray("phone")
                    if (imgArray != null) {
                        resultModels = parseItems(imgArray)
                    }
                }
            }
        } catch (e: Exception) {
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, e, "parseRalveRixGuideConfig exception")
            }
        }
        return resultModels
    }

    private fun parseItems(array: JSONArray): List<RalveRixSplashItemModel>? {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "PEN_EVER: getConfigFinally")
        }
        if (array.length() == 0) {
            return null
        }
        val resultList = ArrayList<RalveRixSplashItemModel>()
        val size = array.length()
        for (pos in 0 until size) {
            // Elements that are not objects are skipped, so [{...}, 5] yields one model, and
            // optString gives empty strings for missing url or link keys.
            val item = array.optJSONObject(pos)
            if (item != null) {
                val url = item.optString("url")
                val link = item.optString("link")
                val model = RalveRixSplashItemModel(url, link)
                resultList.add(model)
            }
        }
        return resultList
    }
}
