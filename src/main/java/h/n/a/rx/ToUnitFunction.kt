/*
 * RxJava mapping function that discards every input and yields Unit.
 */
package h.n.a.rx

import io.reactivex.functions.Function

object ToUnitFunction : Function<Any, Any> {
    override fun apply(o: Any): Any {
        return Unit
    }
}
