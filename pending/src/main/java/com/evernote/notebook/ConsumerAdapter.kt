package com.evernote.notebook

import com.obnevio.paymentNewV2.RenewalActivity
import io.reactivex.functions.Consumer
import app.functional.UnaryFunction

class ConsumerAdapter: Consumer<Any?> {
    @JvmField
    val kind: Int
    @JvmField
    val function: UnaryFunction

    constructor(function: UnaryFunction, kind: Int) {
        this.kind = kind
        this.function = function
    }

    /**
     * Every kind invokes function exactly once with t. Kind only matters outside 0 to 5, where
     * RenewalActivity.defaultValue is read first.
     */
    final override fun accept(t: Any?) {
        when (kind) {
            0 -> {
                function.invoke(t)
                return
            }
            1 -> function.invoke(t)
            2 -> function.invoke(t)
            3 -> function.invoke(t)
            4 -> function.invoke(t)
            5 -> function.invoke(t)
            else -> {
                // the value read here is not used
                RenewalActivity.defaultValue
                function.invoke(t)
            }
        }
    }
}
