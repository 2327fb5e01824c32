package ext.com.evernote.client

import fs.t_2
import js.i_2

/**
 * Turns a query error into an empty stream when [eatError] is set, else passes it on.
 */
class ErrorMapper<T, R>
constructor(private val eatError: Boolean) : i_2<Throwable, t_2<R>> {

    /**
     * This never throws here; the Throwable is either dropped or handed back inside the result.
     */
    @Throws(Exception::class)
    override fun apply(t: Throwable): t_2<R> {
        return if (eatError) {
            t_2.K()
        } else {
            t_2.L(t)
        }
    }
}
