package com.obnevio.ai.assistant

/**
 * Callback without arguments.
 */
interface Callback {
    /**
     * Signals completion only; no result or error is passed.
     */
    fun onComplete()
}
