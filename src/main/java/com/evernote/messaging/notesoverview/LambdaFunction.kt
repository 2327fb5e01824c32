/*
 * Adapts a Kotlin function to an RxJava Function, with caseIndex choosing a runtime cast on the
 * result. The cast returns the value unchanged but fails at once when function yields the wrong
 * type, for example a non-Boolean for index 4.
 */
package com.evernote.messaging.notesoverview

import com.evernote.ui.templates.gallery.JsBridgeEvent

class LambdaFunction(
    val function: (Any?) -> Any?,
    val caseIndex: Int
) : io.reactivex.functions.Function<Any?, Any?> {
    /**
     * Index 10 passes the result through uncast, so it may be null. Indices outside 0 to 10 expect
     * a non-null Int.
     */
    override fun apply(t: Any?): Any? {
        return (when(caseIndex){
            0 -> {
                function(t) as SharedWithMeAction.ItemClick
            }
            1 -> {
                function(t) as io.reactivex.ObservableSource<*>
            }
            2 -> {
                function(t) as JsBridgeEvent.HandleJsRequest
            }
            3 -> {
                function(t) as String
            }
            4 -> {
                function(t) as Boolean
            }
            5 -> {
                function(t) as String
            }
            6 -> {
                function(t) as io.reactivex.ObservableSource<*>
            }
            7 -> {
                function(t) as Boolean
            }
            8 -> {
                function(t) as io.reactivex.ObservableSource<*>
            }
            9 -> {
                function(t) as Boolean
            }
            10 -> {
                function(t)
            }
            else -> {
                function(t) as Int
            }
        })
    }
}
