/*
 * Runs a SQL query on an account's database and reduces its result to one integer.
 */
package ext.com.evernote.client

import com.evernote.client.Account2 as AppAccount
import io.reactivex.Single

/**
 * Internal custom query
 */
fun AppAccount.rawQuery(
    sql: String,
    eatError: Boolean = true,
    defaultCount: Int = 0): Single<Int> {
    // The query must yield exactly one row. With eatError set, no rows, several rows or a failure
    // all end in defaultCount; for example, two rows make singleOrError fail and 0 is returned.
    // Without eatError, each of these errors reaches the subscriber.
    return io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableCreate(RawQueryOnSubscribe<Int>(this, sql)))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .onErrorResumeNext(ErrorMapper<Int, Int>(eatError))
        .singleOrError()
        .onErrorResumeNext { error: Throwable ->
            if (eatError) {
                if (logging3.Timber.isLoggable(6, null)) {
                    logging3.Timber.log(6, null, error, "Query failed: ")
                }
                Single.just(defaultCount)
            } else {
                Single.error<Int>(error)
            }
        }
}
