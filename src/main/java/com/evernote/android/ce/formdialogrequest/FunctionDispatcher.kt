/*
 * Wraps a Kotlin function as an RxJava Function and casts its result by type: 0 text change, 1
 * progress update, 2 and 3 observable source, 4 Boolean, any other value a List. A null result
 * passes every cast, while a result of another class throws ClassCastException. Generic casts
 * check only the raw type.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.media.processor.MediaProcessor

class FunctionDispatcher(val function: (Any?) -> Any?, val type: Int) : io.reactivex.functions.Function<Any?, Any?> {
    override fun apply(value: Any?): Any? {
       when(type){
           0 -> return (function)(value) as FormAction.TextChanged?;
           1 -> return (function)(value) as MediaProcessor.ProgressUpdate?;
           2 -> return (function)(value) as io.reactivex.ObservableSource<*>?;
           3 -> return (function)(value) as io.reactivex.ObservableSource<*>?;
           4 -> return (function)(value) as kotlin.Boolean?;
           else -> return (function)(value) as List<*>?;
       }
    }
}
