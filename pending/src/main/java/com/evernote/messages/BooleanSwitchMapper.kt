/*
 * Adapts a Kotlin function to an RxJava Function and casts its result to the type chosen by
 * caseIndex. Every case calls the same function with the input, and only the cast differs. A
 * result of any other type throws ClassCastException inside the stream.
 */
package com.evernote.messages

import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlin.Pair as Pair2

public class BooleanSwitchMapper : Function<Any,Any> {
    @JvmField final val caseIndex:Int;
    @JvmField final val function:(Any?) -> Any?;

    constructor(
        function:(Any?) -> Any?,
        caseIndex:Int
    ) {
        this.caseIndex = caseIndex;
        this.function = function;
    }

    /**
     * Cases 2 and 4 both cast to Observable. Any index outside 0 to 4, including a negative one,
     * falls to the Boolean cast.
     */
    override public fun apply(input:Any):Any {
        when(caseIndex) {
            0 -> run {
                return function.invoke(input)as InterstitialState;
            }
            1 -> run {
                return function.invoke(input)as com.evernote.messaging.notesoverview.NotesOverviewState;
            }
            2 -> run {
                return function.invoke(input)as Observable<*>;
            }
            3 -> run {
                return function.invoke(input)as Pair2<*, *>;
            }
            4 -> run {
                return function.invoke(input)as Observable<*>;
            }
            else -> run {
                return function.invoke(input)as Boolean;
            }
        }
    }
}
