/*
 * Abstract progress listener with an optional tag and per-id error and update callbacks.
 */
package com.obnevio.library

abstract class ProgressCallback(val tag: String?) {
    
    abstract fun onProgress(progress: Int)

    abstract fun onError(id: Int, error: Throwable)

    abstract fun onUpdate(id: Int, progress: Int)
}
