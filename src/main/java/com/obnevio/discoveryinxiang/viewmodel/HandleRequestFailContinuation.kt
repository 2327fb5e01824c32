/*
 * Sends an empty item list and canLoadNextPage through resultChannel.
 */
package com.obnevio.discoveryinxiang.viewmodel

internal suspend fun EverHubNoteSearchAuthorViewModel.handleRequestFailContinuation() {
    resultChannel.send(Pair(arrayListOf(), canLoadNextPage))
}
