package com.obnevio.ralverix.data

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers

/**
 * Base of the pen databases (RalveRixDataBase, RalveRixNotebookDatabase, FavoriteDatabase): runs a
 * database job, given as an ObservableOnSubscribe, on the io scheduler.
 */
abstract class BaseDataBase {

    /** The job as a cold Observable subscribed on the io scheduler. */
    fun <T : Any> execute(job: ObservableOnSubscribe<T>): Observable<T> =
        Observable.create(job).subscribeOn(Schedulers.io())
}
