/*
 * Sends a JSON heartbeat with type "-1" through the sender on every 30-second tick. startHeartBeat
 * builds the interval observable once, filters ticks through HeartBeatTrueFilter, moves them to
 * the main thread, subscribes, and keeps the Disposable in subscription. Each tick sends only
 * while the network is reachable. Errors and completion are ignored.
 */
package com.obnevio.websocket.presenter

import android.util.Log
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Lambda
import io.reactivex.android.schedulers.AndroidSchedulers as UiSchedulers
import connection.WebSocketMessageSender as MessageSender
import org.jetbrains.anko.AnkoLogger
import io.reactivex.Observable as Observable2
import io.reactivex.Observer as ReactiveObserver
import schedulers.RxSchedulers

class HeartBeatPresenter(private var sender: MessageSender?) : AnkoLogger {

    private var heartBeatObservable: Observable2<Long>? = null
    private var subscription: Disposable? = null

    fun startHeartBeat() {
        // The null check makes repeated calls no-ops, so each presenter runs at most one interval.
        if (heartBeatObservable == null) {
            // interval first emits after one full period, so the first heartbeat goes out 30
            // seconds after the start, not at once.
            heartBeatObservable = Observable2.interval(30, TimeUnit.SECONDS)
                    .subscribeOn(RxSchedulers.io())
                    .filter(FunctionPredicate(HeartBeatTrueFilter))
                    .observeOn(UiSchedulers.mainThread())
            heartBeatObservable!!.subscribe(object : ReactiveObserver<Any?> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    subscription = d
                }

                override fun onNext(t: Any?) {
                    t as Long
                    if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, "heartBeat onNext")
                        }
                        val jsonHeartBeat = JsonObject().apply {
                            addProperty("type", "-1")
                        }
                        // sender must be non-null whenever a tick arrives, or the !! throws on the
                        // main thread.
                        sender!!.sendMessageToServer(Gson().toJson(jsonHeartBeat))
                    }
                }

                override fun onError(e: Throwable) {
                }
            })
        }
    }

    // 如果需要做一些过滤逻辑可以传这个参数
    object HeartBeatTrueFilter : Lambda<Boolean>(1), (Long) -> Boolean {
        override fun invoke(p1: Long): Boolean {
            return true
        }
    }
}
