/*
 * A shared callback that does nothing when invoked.
 */
package com.obnevio.ralverix.util

internal object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
