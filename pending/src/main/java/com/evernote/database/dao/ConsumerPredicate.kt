package com.evernote.database.dao

import js.f_2
import js.j_2

class ConsumerPredicate(val function: (Any?) -> Any?) :
    j_2,
    f_2 {

    /**
     * Throws ClassCastException if function returns anything but a Boolean, including null.
     */
    override fun test(t: Any?): Boolean =
        function(t) as Boolean

    /**
     * The function's result is discarded here; only its side effect matters.
     */
    override fun accept(t: Any?) {
        function(t)
    }
}
