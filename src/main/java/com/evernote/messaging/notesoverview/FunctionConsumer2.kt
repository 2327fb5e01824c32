/*
 * Adapts a receiver-style Kotlin function to an RxJava Consumer, calling it on each value and
 * discarding its result.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.Consumer

/**
 * 把收到的值转交给包装的函数；kind 只区分调用处，行为都相同。
 */
class FunctionConsumer2(val function: Any.() -> Any, val kind: Int) : Consumer<Any> {
    override fun accept(t: Any) {
        function(t)
    }
}
