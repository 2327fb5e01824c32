package com.evernote.clipper

import app.functional.UnaryFunction
import io.reactivex.functions.Consumer as ItemConsumer

// selector tells which of the merged callbacks this is; each one passes the value on to function
class FragmentIndexConsumer(
    @JvmField val function: UnaryFunction<Any?, Any?>,
    @JvmField val selector: Int
) :
    ItemConsumer<Any?>
{
    /**
     * Selector plays no part in accept; the value goes to function and its result is dropped.
     */
    override fun accept(o: Any?)
    {
        function.invoke(o)
    }
}
