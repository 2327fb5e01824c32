/*
 * Implements x_2 and c_2 on top of x1_2 by forwarding each method to an inherited member, casting
 * untyped results to T; construction hands parent to U.
 */
package kotlinx.coroutines

import kotlinx.coroutines.selects.c_2
import kotlinx.coroutines.selects.e_2

internal class y_2<T>(parent: r1_2?) : x1_2(true), c_2<T>, x_2<T> {

    override fun g(): T = K() as T

    override fun P(value: T): Boolean = X(value)

    override fun <R> p(select: e_2<R>, block: suspend (T) -> R) {
        h0(select, block)
    }

    override suspend fun z() : T {
        return w() as T
    }

    init {
        U(parent)
    }
}
