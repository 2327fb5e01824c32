/*
 * Card state at a carousel position; finalState marks ACCEPTED and CLOSED as terminal for
 * FinalStateSelector.
 */
package com.evernote.messages.card

import com.evernote.messages.MessageCard

data class HvaCarouselState(
    val state: CardState,
    val card: MessageCard.CardType,
    val position: Int,
) {
    enum class CardState(
        val finalState: Boolean,
    ) {
        ACCEPTED(true),
        CLOSED(true),
        TRANSITION(false),
    }
}
