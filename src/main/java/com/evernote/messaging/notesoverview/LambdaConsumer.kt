/*
 * Adapts a Kotlin function to an RxJava Consumer. Indices 0 through 15 call function directly with
 * the value and ignore its result. Any other index, negatives included, passes function and the
 * value to AiJsBridge.invokeSetupCallback instead.
 */
package com.evernote.messaging.notesoverview

import com.obnevio.peltelio.ai.editor.AiJsBridge

/**
 * caseIndex picks the dispatch path in accept and is fixed at construction.
 */
class LambdaConsumer(
    val function: (Any?) -> Any?,
    val caseIndex: Int
) : io.reactivex.functions.Consumer<Any?> {
    override fun accept(t: Any?) {
        when(caseIndex){
            0 -> {
                function(t)
            }
            1 -> {
                function(t)
            }
            2 -> {
                function(t)
            }
            3 -> {
                function(t)
            }
            4 -> {
                function(t)
            }
            5 -> {
                function(t)
            }
            6 -> {
                function(t)
            }
            7 -> {
                function(t)
            }
            8 -> {
                function(t)
            }
            9 -> {
                function(t)
            }
            10 -> {
                function(t)
            }
            11 -> {
                function(t)
            }
            12 -> {
                function(t)
            }
            13 -> {
                function(t)
            }
            14 -> {
                function(t)
            }
            15 -> {
                function(t)
            }
            else -> {
                // Reached only for caseIndex below 0 or above 15.
                AiJsBridge.invokeSetupCallback(function, t)
            }
        }
    }
}
