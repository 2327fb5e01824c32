/*
 * Adapts a Kotlin function to an RxJava Function and casts its result to the type chosen by
 * caseIndex. Every case calls the same function. A result of another type throws
 * ClassCastException, and any index outside 0 to 7 casts to a favorite page bean.
 */
package com.evernote.messages

import io.reactivex.Observable
import io.reactivex.functions.Function

public class SwitchMapper : Function<Any,Any> {
    @JvmField final val caseIndex:Int;
    @JvmField final val function:(Any?) -> Any?;

    constructor(
        function:(Any?) -> Any?,
        caseIndex:Int
    ) {
        this.caseIndex = caseIndex;
        this.function = function;
    }

    override public fun apply(input:Any):Any {
        when(caseIndex) {
            0 -> run {
                return function.invoke(input)as InterstitialState;
            }
            1 -> run {
                return function.invoke(input)as com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment.ShareFilterItem;
            }
            2 -> run {
                // The List<*> cast checks only that the result is a List; its elements are not
                // checked.
                return function.invoke(input)as List<*>;
            }
            3 -> run {
                return function.invoke(input)as io.reactivex.Single<*>;
            }
            4 -> run {
                return function.invoke(input)as Observable<*>;
            }
            5 -> run {
                return function.invoke(input)as List<*>;
            }
            6 -> run {
                return function.invoke(input)as Observable<*>;
            }
            7 -> run {
                return function.invoke(input)as Observable<*>;
            }
            else -> run {
                return function.invoke(input)as com.obnevio.ralverix.bean.FavoritePageBean;
            }
        }
    }
}
