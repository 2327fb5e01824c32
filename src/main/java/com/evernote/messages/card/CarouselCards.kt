/*
 * Fixes the order of the HVA carousel cards. A pager position indexes this list directly, so
 * cardCount (5) bounds the valid positions, and getCard throws for any position outside 0..4.
 */
package com.evernote.messages.card

import com.evernote.messages.MessageCard.CardType

object CarouselCards {
    private val cards: List<CardType> = listOf(
            CardType.HVA_CAROUSEL_INTRO_CARD,
            CardType.HVA_CAROUSEL_PHOTOS_LIBRARY_CARD,
            CardType.HVA_CAROUSEL_DESKTOP_CARD,
            CardType.HVA_CAROUSEL_CAMERA_CARD,
            CardType.HVA_CAROUSEL_CLIP_CARD
    )
    val cardCount: Int = cards.size
    fun getCard(position: Int): CardType = cards[position]
}
