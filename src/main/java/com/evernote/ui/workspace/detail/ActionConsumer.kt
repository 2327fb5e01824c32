/*
 * Adapts a Kotlin function to an RxJava Consumer: each accepted value is passed to the function
 * and its result is discarded.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Consumer

class ActionConsumer(private val function: (Any?) -> Any?, type: Int) : Consumer<Any?> {
    private val type = type

    override fun accept(param: Any?){
        when (type){
            0 -> function(param)
            else -> function(param)
        }
    }

}
