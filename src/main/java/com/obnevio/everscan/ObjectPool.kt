/*
 * Reuses Poolable objects, creating new ones through the factory only when the queue is empty. One
 * lock guards the queue, so acquire, release and clear can be called from different threads.
 */
package com.obnevio.everscan

import java.util.LinkedList
import java.util.Queue

class ObjectPool<T : ObjectPool.Poolable>(private val capacity: Int = 50, private val factory: Factory<T>) {

    private val pool: Queue<T> = LinkedList()
    private val lock = Any()

    interface Factory<T> {

        fun create(): T
    }

    interface Poolable {

        fun reset()
    }

    fun acquire(): T {
        synchronized(lock) {
            val item = pool.poll()
            return if (item == null) {
                val newItem = factory.create()
                newItem
            } else {
                // Only reused items are reset; fresh ones from the factory are returned as
                // created.
                item.reset()
                item
            }
        }
    }

    fun clear() {
        synchronized(lock) {
            pool.clear()
        }
    }

    fun release(item: T) {
        synchronized(lock) {
            // Once capacity items are queued, further releases are dropped, so with the default 50
            // the 51st released item is simply not kept.
            if (pool.size < capacity) {
                pool.add(item)
            }
        }
    }

}
