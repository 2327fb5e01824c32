/*
 * Scan reducer that keeps the accumulated state once it is final, otherwise takes the newer one.
 */
package com.evernote.messages.card

object FinalStateSelector : io.reactivex.functions.BiFunction<HvaCarouselState, HvaCarouselState, HvaCarouselState> {

    override fun apply(first: HvaCarouselState, second: HvaCarouselState): HvaCarouselState {
        return if (!first.state.finalState) second else first
    }
}
