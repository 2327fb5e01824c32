/*
 * Abstract listener for progress, failure and current-of-total updates, tagged with an optional
 * label.
 */
package com.obnevio.library

abstract class ProgressListener(val label: String? = "") {

    abstract fun onProgress(progress: Int)

    abstract fun onFailure(progress: Int, throwable: Throwable)

    abstract fun onUpdate(current: Int, total: Int)
}
