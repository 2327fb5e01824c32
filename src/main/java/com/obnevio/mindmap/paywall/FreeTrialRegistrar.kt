/*
 * Registers the logged-in account for the mind-map free trial with the paywall service and caches
 * the returned trial status in account preferences under "mindmap_freetrail_new_key". The stored
 * status gates the call: once it equals UseStatus.USE_END no request is made, and a missing value
 * counts as USE_NOT_START. The request is subscribed on the RxSchedulers io scheduler, and its
 * result is written back asynchronously.
 */
package com.obnevio.mindmap.paywall

import android.util.Log
import app.usestate.UseStatus
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.peltelio.paywall.apiservice.PaywallApi
import com.obnevio.peltelio.paywall.model.RegistrationInFreePeriodRequest
import com.obnevio.peltelio.paywall.model.RegistrationPeriodInfo
import com.obnevio.utils.AccountPrefs
import io.reactivex.internal.functions.Functions as RxFunctions
import logging3.Timber as Logger
import schedulers.RxSchedulers

object FreeTrialRegistrar {

    fun registerFreeTrial() {
        if (!com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
            return
        }
        val useStatus = AccountPrefs.getInt(Evernote.getAppContext(), "mindmap_freetrail_new_key", UseStatus.USE_NOT_START.code)
        if (useStatus == UseStatus.USE_END.code) {
            return
        }
        // Failures while building the client, such as initRetrofit leaving retrofit null so the !!
        // throws, are caught here and dropped without logging; only errors emitted by the request
        // reach the error callback.
        runCatching {
            val account = AccountUtils.accountManager().account
            val manager = RetrofitManager.getInstance()
            if (manager.retrofit == null) {
                manager.initRetrofit()
            }
            val retrofit = manager.retrofit!!
            val api = retrofit.create(PaywallApi::class.java)
            api.registerInFreePeriod(
                account.accountInfo.authToken.orEmpty(),
                RegistrationInFreePeriodRequest("1")
            ).subscribeOn(RxSchedulers.io()).subscribe(
                { paywallInfo: RegistrationPeriodInfo ->
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "triggerPaywallInfoUpdate paywallInfo: $paywallInfo")
                    }
                    // A null freeTrialStatus leaves the cached value unchanged, so the next call
                    // sends the request again.
                    paywallInfo.freeTrialStatus?.apply {
                        // 把freeTrialStatus更新到本地
                        AccountPrefs.putInt(Evernote.getAppContext(), "mindmap_freetrail_new_key", this.toInt())
                    }
                },
                { e: Throwable ->
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, e, "triggerPaywallInfoUpdate error: ")
                    }
                },
                RxFunctions.EMPTY_ACTION,
                RxFunctions.emptyConsumer()
            )
        }
    }
}
