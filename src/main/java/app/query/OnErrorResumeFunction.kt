/*
 * Resumes an Observable after an error with an empty stream when emptyOnError is set, otherwise
 * re-emits the same error.
 */
package app.query

import io.reactivex.Observable
import io.reactivex.functions.Function

class OnErrorResumeFunction<T : Any, R> constructor(private val emptyOnError: Boolean)
    : Function<Throwable, Observable<T>> {
    override fun apply(e: Throwable): Observable<T> {
        return if (emptyOnError) Observable.empty() else Observable.error(e)
    }
}
