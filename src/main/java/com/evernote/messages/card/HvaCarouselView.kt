/*
 * Carousel view contract whose emitted events are HvaCarouselEvent instances.
 */
package com.evernote.messages.card

import com.evernote.ui.MviView

interface HvaCarouselView : MviView<HvaCarouselEvent>
