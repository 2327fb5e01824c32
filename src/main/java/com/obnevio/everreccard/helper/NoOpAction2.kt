package com.obnevio.everreccard.helper

/**
 * Global no-op action reused when a nullary callback is required but no-op.
 */
internal object NoOpAction2 : () -> Unit {
    /**
     * Stateless singleton, so one shared instance serves every caller.
     */
    override fun invoke() {}
}
