package com.evernote.util

import android.util.SparseArray

/**
 * Values by int key (the accounts by user id), kept in key order like a SparseArray; iterating
 * yields the values in key order.
 */
class AccountArray<T> : Iterable<T> {

    private val entries = SparseArray<T>()

    fun put(key: Int, value: T) = entries.put(key, value)

    fun get(key: Int): T? = entries.get(key)

    fun remove(key: Int) = entries.remove(key)

    fun clear() = entries.clear()

    fun size(): Int = entries.size()

    fun indexOfKey(key: Int): Int = entries.indexOfKey(key)

    fun keyAt(index: Int): Int = entries.keyAt(index)

    fun valueAt(index: Int): T = entries.valueAt(index)

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        private var index = 0

        override fun hasNext(): Boolean = index < entries.size()

        override fun next(): T {
            if (!hasNext()) {
                throw NoSuchElementException()
            }
            return entries.valueAt(index++)
        }
    }
}
