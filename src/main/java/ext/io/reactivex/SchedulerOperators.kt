package ext.io.reactivex

import io.reactivex.Observable
import schedulers.RxSchedulers

/**
 * Subscribes upstream on the io scheduler and delivers on the main thread, where views are touched.
 */
fun <T> Observable<T>.applySchedulers(): Observable<T> =
    subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread())
