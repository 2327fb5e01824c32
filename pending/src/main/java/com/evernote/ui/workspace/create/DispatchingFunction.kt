/*
 * Rx mapping function whose kind picks the behaviour: kinds 0 to 3 call target as a one-argument
 * lambda and cast its result, and every other kind returns a Single made by SingleFromCallable
 * from target, passed through RxJavaPlugins.onAssembly.
 */
package com.evernote.ui.workspace.create

import android.bluetooth.BluetoothGatt
import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import io.reactivex.functions.Function
import io.reactivex.plugins.RxJavaPlugins

/**
 * Rx function shared by several streams; [kind] selects how [target] maps the value.
 */
class DispatchingFunction(val target: Any, val kind: Int) : Function<Any, Any> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any): Any = when (kind) {
        // A null or differently typed lambda result fails the cast and throws, so target must
        // match the kind it is paired with.
        0 -> (target as (Any) -> Any?).invoke(value) as CreateWorkspaceEvent.AddToSpaceDirectory
        1 -> (target as (Any) -> Any?).invoke(value) as String
        2 -> (target as (Any) -> Any?).invoke(value) as Boolean
        3 -> (target as (Any) -> Any?).invoke(value) as GraphCommandFullData
        else -> RxJavaPlugins.onAssembly(
                io.reactivex.internal.operators.single.SingleFromCallable<Any?>(com.airbnb.lottie.l_2(target as BluetoothGatt, 1)))
    }
}
