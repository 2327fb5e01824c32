/*
 * Resumes a Single after an error: when logErrors is set it logs the failure at priority 6 and
 * emits fallbackValue, otherwise the error passes through unchanged.
 */
package app.query

import logging3.Timber as b
import io.reactivex.Single
import io.reactivex.functions.Function

internal class QueryErrorHandler<T : Any, R> constructor(private val logErrors: Boolean, private val fallbackValue: Int) :
        Function<Throwable, Single<Int>> {
    override fun apply(e: Throwable): Single<Int> {
        return if (logErrors) {
            if (b.isLoggable(6, null)) {
                b.log(6, null, e, "Query failed: ")
            }
            Single.just(fallbackValue)
        } else {
            Single.error(e)
        }
    }
}
