/*
 * An RxJava Consumer that picks its action from the integer type fixed at construction. For types
 * 0 through 7, target is cast to a one-argument function and called with the emitted value. For
 * any other type, target is treated as an EverFavoritePageListFragment and the value as a Boolean;
 * a true value presses back on the fragment's activity.
 */
package com.obnevio.audiotranscribe.controller

import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.ralverix.notebook.EverFavoritePageListFragment
import com.obnevio.ralverix.util.FavoriteFileStore
import io.reactivex.functions.Consumer

class CallbackConsumer(
    val target:Any,
    val type:Int
):Consumer<Any?>{

    override fun accept(data: Any?) {
        when(type){
            0->{
                // The cast is unchecked, so a target of another function shape fails only when it
                // is invoked, not here.
                val callback = target as (Any?) -> Unit
                callback(data)
            }
            1->{
                val callback = target as (Any?) -> Unit
                callback(data)
            }
            2->{
                val callback = target as (Any?) -> Unit
                callback(data)
            }
            3->{
                val callback = target as (Any?) -> Unit
                val favoriteFileStore = FavoriteFileStore
                callback(data)
            }
            4->{
                val callback = target as (Any?) -> Unit
                callback(data)
            }
            5->{
                val callback = target as (Any?) -> Unit
                callback(data)
            }
            6->{
                val callback = target as (Any?) -> Unit
                callback(data)
            }

            7->{
                val callback = target as (Any?) -> Unit
                callback(data)
            }
            else->{
                // These casts throw ClassCastException on a wrong target, and a null data value
                // fails the Boolean cast at the next line.
                target as EverFavoritePageListFragment
                data as Boolean
                if (data) { // 为 true 时返回上一页
                    (target.mActivity as EvernoteFragmentActivity).onBackPressed()
                }
            }
        }
    }

}
