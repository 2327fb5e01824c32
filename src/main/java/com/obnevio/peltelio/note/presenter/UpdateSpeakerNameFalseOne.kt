/*
 * Calls the callback once with false, without suspending or doing other work.
 */
package com.obnevio.peltelio.note.presenter

suspend fun UpdateSpeakerNameFalseOne(onResult: (Boolean) -> Unit) {
    onResult(false)
}
