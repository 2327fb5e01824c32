/*
 * Reusable RxJava transformer that subscribes upstream work on the IO scheduler and delivers
 * results on the Android main thread.
 */
package com.obnevio.paymentNewV2.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

object SchedulerTransformer:ObservableTransformer<Any, Any> {
    override fun apply(upstream: Observable<Any>): ObservableSource<Any> {
        return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }
}
