/*
 * Sends one event, suspending while the channel cannot yet accept it.
 */
package com.obnevio.peltelio.comment.viewmodel

import kotlinx.coroutines.channels.Channel

internal suspend fun <E> executeSendCoroutine(uiEventChannel: Channel<E>, anyAction: E) {
    uiEventChannel.send(anyAction)
}
