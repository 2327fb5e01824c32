/*
 * Adapts a Kotlin function to an RxJava Consumer. Every type value, listed or not, calls the same
 * function with the incoming value, so type does not change the outcome.
 */
package com.evernote.android.ce.formdialogrequest

class ConsumerDispatcher(val function: (Any?) -> Unit, val type: Int) : io.reactivex.functions.Consumer<Any?> {
    override fun accept(value: Any?) {
       when(type){
           0 -> (function)(value);
           1 -> (function)(value);
           2 -> (function)(value);
           3 -> (function)(value);
           4 -> (function)(value);
           5 -> (function)(value);
           6 -> (function)(value);
           7 -> (function)(value);
           8 -> (function)(value);
           9 -> (function)(value);
           else -> (function)(value);
       }
    }
}
