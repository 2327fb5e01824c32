/*
 * Starts bind-list refreshes for the pen types and chooses which screen to open. Each refresh is
 * registered with UriConverters along with a callback. On success, the callback wraps a parser in
 * an Observable that runs on RxSchedulers.io(), and the parser writes the result into
 * CalraZoDeviceInfo and then queries bind status. The two callback classes differ only in which
 * parser they build: SourcedBindListCallback carries its RalveRixType through to the parser, while
 * ProBindListCallback is fixed to the Pro type. Failures are only logged, so stored device data
 * stays as it was.
 */
package com.obnevio.calrazo.helper

import android.content.Context
import android.content.Intent
import com.evernote.android.collect.UriConverters
import com.evernote.client.Account2
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.calrazo.ui.CalraZoCoreActivity
import com.obnevio.calrazo.ui.CalraZoEntranceActivity
import app.net.callback.ResponseHandler as Callback
import io.reactivex.internal.operators.observable.ObservableCreate
import logging3.Timber as LogPrinter
import marker.pen.RalveRixType
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory
import schedulers.RxSchedulers

object CalraZoLauncher {

    /**
     * Registers a SourcedBindListCallback under type.type; the same type later decides which
     * stored device the parser saves or deletes.
     */
    fun requestBindList(type: RalveRixType) {
        UriConverters.register(
                SourcedBindListCallback(type),
                type.type
        )
    }

    fun requestProBindList() {
        UriConverters.register(
                ProBindListCallback(),
                RalveRixType.CalraZoPro.type
        )
    }
    
    /**
     * Refreshes the Plus, standard and Pro bind lists. It then opens CalraZoCoreActivity if
     * CalraZoDeviceInfo reports a bound standard or Pro device or valid meta info at the moment of
     * the check, and the entrance screen otherwise. CalraZoDeviceInfo.instance must be non-null
     * here or the !! throws.
     */
    fun launchCalraZo(activity: Context, account: Account2) {
        requestBindList(RalveRixType.CalraZoPlus)
        requestBindList(RalveRixType.CalraZo)
        UriConverters.register(ProBindListCallback(), RalveRixType.CalraZoPro.type)
        val isCalraZoModelBound = CalraZoDeviceInfo.instance!!.isCalraZoBound()
        val isCalraZoProBound = CalraZoDeviceInfo.instance!!.isCalraZoProBound()
        if (isCalraZoModelBound || isCalraZoProBound || CalraZoDeviceInfo.isMetaInfoValid()) {
            activity.startActivity(Intent(activity, CalraZoCoreActivity::class.java))
        } else {
            CalraZoEntranceActivity.start(
                    activity,
                    0
            )
        }
    }

    // 获取绑定列表回调
    class SourcedBindListCallback(private val sourceType: RalveRixType) : Callback() {
        override fun onFailure(errorCode: Int, errorMsg: String?) {
            if (LogPrinter.isLoggable(6, null)) {
                LogPrinter.log(6, null, null, "[EVER_PIN] - pull calrazo bind list errorCode:$errorCode errorMsg:$errorMsg")
            }
        }

        override fun onSuccess(statusCode: Int, response: String?) {
            val bindListParser = SourcedBindListParser(
                    statusCode,
                    response,
                    sourceType
            )
            // Parsing and storage writes run on RxSchedulers.io(), away from the callback
            // thread.
            ObservableFactory.onAssembly(ObservableCreate(bindListParser))
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.io())
                    .subscribe()
        }
    }

    class ProBindListCallback : Callback() {
        override fun onFailure(errorCode: Int, errorMsg: String?) {
            if (LogPrinter.isLoggable(6, null)) {
                LogPrinter.log(6, null, null, "[EVER_PIN] - pull calrazo bind list errorCode:$errorCode errorMsg:$errorMsg")
            }
        }

        override fun onSuccess(statusCode: Int, response: String?) {
            val bindListParser =
                ProBindListParser(statusCode = statusCode, response = response)
            // Nothing is emitted and subscribe() is given no observer, so the Observable exists
            // only to run the parser's side effects on the io scheduler.
            ObservableFactory.onAssembly(ObservableCreate(bindListParser))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.io())
                .subscribe()
        }
    }
}
