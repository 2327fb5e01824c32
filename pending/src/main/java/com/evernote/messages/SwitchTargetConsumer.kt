/*
 * Adapts a callback to an RxJava Consumer and lets caseIndex decide how target is used. Indices 0
 * to 12 all invoke target as a function with the input and discard its result. Any other index,
 * including a negative one, passes the input as a list of favorite pages to the favorite page list
 * fragment held in target.
 */
package com.evernote.messages

import com.obnevio.ralverix.bean.FavoritePageBean
import com.obnevio.ralverix.notebook.EverFavoritePageListFragment
import io.reactivex.functions.Consumer
import java.util.ArrayList

public class SwitchTargetConsumer : Consumer<Any> {
    @JvmField final val caseIndex:Int;
    /**
     * Held as Any because indices 0 to 12 need a function and the rest need a fragment. The wrong
     * kind throws ClassCastException in accept.
     */
    @JvmField final val target:Any;

    constructor(
        target:Any,
        caseIndex:Int
    ) {
        this.caseIndex = caseIndex;
        this.target = target as Any;
    }

    override public fun accept(input:Any) {
        when(caseIndex) {
            0 -> run {
                (target as (Any?) -> Any?).invoke(input);
            }
            1 -> run {
                (target as (Any?) -> Any?).invoke(input);
            }
            2 -> run {
                (target as (Any?) -> Any?).invoke(input);
            }
            3 -> run {
                (target as (Any?) -> Any?).invoke(input);
            }
            4 -> run {
                (target as (Any?) -> Any?).invoke(input);
            }
            5 -> run {
                (target as (Any?) -> Any?).invoke(input);
            }
            6 -> run {
                (target as (Any?) -> Any?).invoke(input);
            }
            7 -> run {
                (target as (Any?) -> Any?).invoke(input);
            }
            8 -> run {
                (target as (Any?) -> Any?).invoke(input);
            }
            9 -> run {
                (target as (Any?) -> Any?).invoke(input);
            }
            10 -> run {
                (target as (Any?) -> Any?).invoke(input);
            }
            11 -> run {
                (target as (Any?) -> Any?).invoke(input);
            }
            12 -> run {
                (target as (Any?) -> Any?).invoke(input);
            }
            else -> run {
                // Generic erasure means the list cast checks only for ArrayList, so an element of
                // another type fails only when it is read later.
                EverFavoritePageListFragment.onPagesLoaded(target as EverFavoritePageListFragment, input as ArrayList<FavoritePageBean>);
            }
        }
    }
}
