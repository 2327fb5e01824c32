/*
 * Counts with a raw SQL query on the IO scheduler and returns the first column of the first row as
 * a Single.
 */
package app.query

import com.evernote.client.Account2
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

fun Account2.rawQueryCount(sql: String, logErrors: Boolean = true, fallbackValue: Int = 0): Single<Int> {
    return Observable.create(
            RawQueryObservable<Int>(this, sql))
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext(OnErrorResumeFunction<Int, Any>(logErrors))
            .firstOrError()
            .onErrorResumeNext(QueryErrorHandler<Int, Any>(logErrors, fallbackValue))
}
