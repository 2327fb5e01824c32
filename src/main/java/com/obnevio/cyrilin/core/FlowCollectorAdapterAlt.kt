/*
 * Behaves the same as FlowCollectorAdapter: each emit calls the wrapped suspending lambda with the
 * value.
 */
package com.obnevio.cyrilin.core

import kotlinx.coroutines.flow.FlowCollector

class FlowCollectorAdapterAlt<T>(private val action: suspend (T) -> Unit) : FlowCollector<T> {
    override suspend fun emit(value: T) =
        action(value)
}
