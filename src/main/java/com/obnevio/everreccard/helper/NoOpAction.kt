/*
 * A callback that does nothing when invoked.
 */
package com.obnevio.everreccard.helper

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
