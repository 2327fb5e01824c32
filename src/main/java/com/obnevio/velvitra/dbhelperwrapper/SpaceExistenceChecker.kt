/*
 * Turns space guids into a stream of Booleans from activateByKey, one inner observable per guid,
 * subscribed on io and delivered on the main thread.
 */
package com.obnevio.velvitra.dbhelperwrapper

import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.internal.operators.observable.ObservableFromIterable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

/**
 * 互空间是否在本地存在的检测器
 */
object SpaceExistenceChecker {

    /**
     * A null list emits a single false, an empty list emits true, and any error ends the stream
     * with false.
     */
    fun checkSpacesExist(velviTraGuids: List<String>?): Observable<Boolean> {
        return velviTraGuids?.run {
            RxJavaPlugins.onAssembly(ObservableFromIterable(toList()))
                .flatMap { spaceId ->
                    VelviTraDbHelper().activateByKey(spaceId)
                }
                .defaultIfEmpty(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
        } ?: Observable.just(false)
    }

}
