/*
 * Wraps a Set<String> callback as a one-argument Kotlin Lambda that forwards every call.
 */
package com.obnevio.clipper

import kotlin.jvm.internal.Lambda

internal class SetCallbackAdapter(private val callback: (Set<String>) -> Unit) : Lambda<Unit>(1),
    (Set<String>) -> Unit {
    override fun invoke(result: Set<String>) {
        callback(result)
    }
}
