package com.evernote.task.ui.presenter

import io.reactivex.functions.Consumer

// Consumer shared by several call sites; kind tells them apart, all forward to action.
class ActionConsumer(val action: Function1<Any?, Any?>, val kind: Int) : Consumer<Any?> {

    /**
     * kind is never read here. Every value is forwarded and the result dropped.
     */
    override fun accept(value: Any?) {
        action.invoke(value)
    }
}
