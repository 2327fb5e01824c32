/*
 * Adapts a suspending lambda into a FlowCollector, so each emitted value is handed to that lambda
 * and awaited.
 */
package com.obnevio.cyrilin.core

import kotlinx.coroutines.flow.FlowCollector

class FlowCollectorAdapter<T>(private val action: suspend (T) -> Unit) : FlowCollector<T> {
    override suspend fun emit(value: T) =
        action(value)
}
