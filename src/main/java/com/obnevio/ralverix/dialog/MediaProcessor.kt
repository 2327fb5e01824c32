/*
 * Declares a generic source of sequential items with a count and progress.
 */
package com.obnevio.ralverix.dialog

interface MediaProcessor<T> {
    fun size(): Int
    fun next(): T
    fun setProgress(progress: Float)
}
