package com.obnevio.clipper

/**
 * Callback with a boolean result.
 */
interface BooleanCallback {
    /**
     * Receives a single boolean outcome.
     */
    fun onResult(result: Boolean)
}
