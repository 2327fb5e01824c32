package com.evernote.task.ui.presenter

import io.reactivex.functions.Function

// Mapper shared by several call sites; kind tells them apart, all apply action.
class MapFunction(val action: Function1<Any?, Any?>, val kind: Int) : Function<Any?, Any?> {

    /**
     * kind is not read. In RxJava 2 a null returned here fails the stream.
     */
    override fun apply(value: Any?): Any? {
        return action.invoke(value)
    }
}
