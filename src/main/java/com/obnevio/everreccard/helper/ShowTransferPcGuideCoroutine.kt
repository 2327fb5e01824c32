/*
 * Shows the transfer-to-PC guide on the helper's card view.
 */
package com.obnevio.everreccard.helper

internal class ShowTransferPcGuideCoroutine(
    private val helper: EverRecCardHomeCardHelper
) {
    fun run() {
        helper.getCardView().showTransferPcGuide()
    }
}
