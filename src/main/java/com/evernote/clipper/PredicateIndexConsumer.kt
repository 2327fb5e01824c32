package com.evernote.clipper

import app.functional.UnaryFunction
import io.reactivex.functions.Predicate as ExistingFilePredicate
import io.reactivex.functions.Consumer as ItemConsumer

// selector tells which of the merged callbacks this is; each one passes the value on to function
class PredicateIndexConsumer(
    @JvmField val function: UnaryFunction<Any?, Any?>,
    @JvmField val selector: Int
) :
    ItemConsumer<Any?>,
    ExistingFilePredicate<Any?>
{
    override fun accept(o: Any?)
    {
        function.invoke(o)
    }

    /**
     * Function must return a non-null Boolean here, or the cast throws.
     */
    override fun test(o: Any?): Boolean
    {
        return function.invoke(o) as Boolean
    }
}
