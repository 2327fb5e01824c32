package com.evernote.ui.templates.gallery

/**
 * apply throws if the lambda returns null or anything that is not an io.reactivex.ObservableSource.
 */
class FunctionAdapter(@JvmField val function: (Any?) -> Any?) : io.reactivex.functions.Function<Any?, io.reactivex.ObservableSource<*>> {

    public override fun apply(t: Any?): io.reactivex.ObservableSource<*> {
        return function.invoke(t) as io.reactivex.ObservableSource<*>
    }

}
