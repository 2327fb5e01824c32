/*
 * A singleton function object that returns a new, unlocked coroutine Mutex on every call.
 */
package com.obnevio.cyrilin.core

import kotlinx.coroutines.sync.Mutex

object MutexFactory : () -> Mutex {
    override fun invoke(): Mutex = Mutex()
}
