/*
 * Calls the callback once with true, without suspending or doing other work.
 */
package com.obnevio.peltelio.note.presenter

suspend fun UpdateSpeakerNameTrueSix(onResult: (Boolean) -> Unit) {
    onResult(true)
}
