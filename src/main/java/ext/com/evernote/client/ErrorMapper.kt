package ext.com.evernote.client

import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Turns a query error into an empty stream when [eatError] is set, else passes it on.
 */
class ErrorMapper<T, R>
constructor(private val eatError: Boolean) : Function<Throwable, Observable<R>> {

    /**
     * This never throws here; the Throwable is either dropped or handed back inside the result.
     */
    @Throws(Exception::class)
    override fun apply(t: Throwable): Observable<R> {
        return if (eatError) {
            Observable.empty()
        } else {
            Observable.error(t)
        }
    }
}
