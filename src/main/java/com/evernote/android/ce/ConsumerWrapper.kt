/*
 * Lets one class serve as an RxJava Consumer or ObservableOnSubscribe for several call sites, with
 * kind choosing the behaviour each method applies to target.
 */
package com.evernote.android.ce

import com.obnevio.discoveryinxiang.RedesignEverHubHomeFragment
import com.obnevio.ralverix.activity.RalveRixNotebookPickActivity
import com.obnevio.library.MyLibraryFragment
import com.obnevio.material.vip.common.db.MaterialManager
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import material.MaterialType

/**
 * In accept, kinds 0 to 13 treat target as a one-argument function; any other kind treats it as an
 * RalveRixNotebookPickActivity.
 */
class ConsumerWrapper(val target: Any?, val kind: Int) : Consumer<Any?>, ObservableOnSubscribe<Any> {

    override fun accept(t: Any?) {
        // In the fallback branch t is cast to Throwable, so those kinds fit only error callbacks.
        // A wrong target or value type fails with ClassCastException when the first value arrives.
        when(kind) {
            0 -> (target as (Any?) -> Any?).invoke(t)
            1 -> (target as (Any?) -> Any?).invoke(t)
            2 -> (target as (Any?) -> Any?).invoke(t)
            3 -> (target as (Any?) -> Any?).invoke(t)
            4 -> (target as (Any?) -> Any?).invoke(t)
            5 -> (target as (Any?) -> Any?).invoke(t)
            6 -> (target as (Any?) -> Any?).invoke(t)
            7 -> (target as (Any?) -> Any?).invoke(t)
            8 -> (target as (Any?) -> Any?).invoke(t)
            9 -> (target as (Any?) -> Any?).invoke(t)
            10 -> (target as (Any?) -> Any?).invoke(t)
            11 -> (target as (Any?) -> Any?).invoke(t)
            12 -> (target as (Any?) -> Any?).invoke(t)
            13 -> (target as (Any?) -> Any?).invoke(t)
            else -> RalveRixNotebookPickActivity.handleError(target as RalveRixNotebookPickActivity, t as Throwable)
        }
    }

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        // Kinds 0 and 1 pass the emitter to a fragment helper with target as the fragment. Any
        // other kind treats target as a MaterialType and casts the emitter to a
        // list-of-MaterialVip emitter. That generic cast is unchecked at runtime, so a wrong
        // element type surfaces only when items are emitted.
        when(kind) {
            0 -> RedesignEverHubHomeFragment.fetchHomepageFlow(target as RedesignEverHubHomeFragment, emitter)
            1 -> MyLibraryFragment.emitRecordedFileUri(target as MyLibraryFragment, emitter)
            else -> MaterialManager.getMaterialsByTypeAndStatus(target as MaterialType,
                emitter as ObservableEmitter<ArrayList<com.obnevio.material.vip.common.bean.MaterialVip<Any>>>)
        }
    }
}
