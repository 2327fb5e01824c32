/*
 * Reports a failed ignore request to the callback as false.
 */
package com.obnevio.peltelio.note.presenter

internal class IgnoreFailureCallback(
    private val onResult: (Boolean) -> Unit,
) {

    fun execute() {
        onResult.invoke(false)
    }
}
