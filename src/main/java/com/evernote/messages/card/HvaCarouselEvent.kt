/*
 * User actions on the carousel, each carrying the card type and its page position, which the
 * presenter maps one-to-one onto card states.
 */
package com.evernote.messages.card

import com.evernote.messages.MessageCard

sealed class HvaCarouselEvent {
    data class NextEvent(
        val card: MessageCard.CardType,
        val position: Int,
    ) : HvaCarouselEvent() {
        /**
         * The custom toString drops the Event suffix, printing for example Next(card=...,
         * position=3).
         */
        override fun toString(): String = "Next(card=$card, position=$position)"
    }
    data class AcceptEvent(
        val card: MessageCard.CardType,
        val position: Int,
    ) : HvaCarouselEvent() {
        override fun toString(): String = "Accept(card=$card, position=$position)"
    }
    data class CloseEvent(
        val card: MessageCard.CardType,
        val position: Int,
    ) : HvaCarouselEvent() {
        override fun toString(): String = "Close(card=$card, position=$position)"
    }
}
