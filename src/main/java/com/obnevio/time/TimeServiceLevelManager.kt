/*
 * Fetches the logged-in account's time-service user info over Retrofit and, when the response
 * reports success, stores its source on the account info as updateSizeLimitData. The request runs
 * on the RxSchedulers io scheduler. Besides that one write, results and errors that reach the
 * subscribe callbacks are only logged. Nothing happens when no account is logged in.
 */
package com.obnevio.time

import android.util.Log
import com.evernote.util.AccountUtils
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.servicelevel.entity.TimeUserInfo
import io.reactivex.internal.functions.Functions as IoSchedulers
import logging3.Timber as AppLogger
import schedulers.RxSchedulers
import app.servicelevel.api.TimeUserApi

object TimeServiceLevelManager {

    fun fetchUserInfo() {
        if (!AccountUtils.accountManager().isLoggedIn()) {
            return
        }
        // runCatching swallows any exception thrown while building or subscribing the request,
        // including the !! below if reset() still leaves retrofit null. Request errors instead go
        // to the error callback.
        kotlin.runCatching {
            val mAccount = AccountUtils.accountManager().account
            val manager = RetrofitManager.getInstance()
            // Rebuilds the shared Retrofit instance when it has not been created yet.
            if (manager.retrofit == null) {
                manager.reset()
            }
            val retrofit = manager.retrofit!!
            retrofit.create(TimeUserApi::class.java)
                .getTimeUserInfo(
                    mAccount.info().getAuthToken() ?: ""
                ).subscribeOn(RxSchedulers.io())
                .subscribe({ timeUserInfo: TimeUserInfo? ->
                    timeUserInfo?.let {
                        if (AppLogger.isLoggable(Log.DEBUG, null)) {
                            AppLogger.log(Log.DEBUG, null, null, "TimeServiceLevelManager handleUserInfo $timeUserInfo")
                        }
                        if (timeUserInfo.success()) {
                            AccountUtils.accountManager().account.info().updateSizeLimitData = timeUserInfo.source
                            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                                AppLogger.log(Log.DEBUG, null, null, "TimeServiceLevelManager size limit saved ")
                            }
                        }
                    }

                }, { error: Throwable? ->
                    if (AppLogger.isLoggable(Log.ERROR, null)) AppLogger
                        .log(Log.ERROR, null, error, "com.obnevio.time.TimeServiceLevelManager.fetch error")
                }, IoSchedulers.EMPTY_ACTION, IoSchedulers.emptyConsumer())
        }
    }
}
