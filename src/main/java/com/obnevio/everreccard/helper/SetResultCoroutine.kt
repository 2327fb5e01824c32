/*
 * Switches the card view to its result card, showing success or failure from the flag.
 */
package com.obnevio.everreccard.helper

internal class SetResultCoroutine(
    private val helper: EverRecCardHomeCardHelper,
    private val success: Boolean
) {
    fun run() {
        val cardView = helper.getCardView()
        helper.syncProgress
        cardView.showResultCard(isSuccess = success)
    }
}
