/*
 * Reads the free-trial banner JSON cached in config under "free_trial_banner_info", parses it with
 * Gson and posts the result to the view model's bannerInfo. Any exception from the read, the parse
 * or the post is caught and logged at level 6 rather than thrown.
 */
package com.obnevio.freetrial

import app.config2.ConfigManager
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

suspend fun FreeTrialViewModel.getBannerInfoContinuation() {
    kotlin.runCatching {
        val cacheString = ConfigManager.getInstance().getValue("free_trial_banner_info", "")
        val cacheInfo = Gson().fromJson(cacheString, FreeTrialBannerInfo::class.java)
        // postValue still delivers asynchronously, even though it is called on the main
        // dispatcher.
        withContext(Dispatchers.Main.immediate) { bannerInfo.postValue(cacheInfo) }
    }.onFailure {
        // 6 is the error log level
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, it, "FreeTrialViewModel  getBannerInfo failed: ")
        }
    }
}
