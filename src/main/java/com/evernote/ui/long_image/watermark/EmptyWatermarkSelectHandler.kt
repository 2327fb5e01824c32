/*
 * Function object that passes a chosen empty watermark to the selector fragment's
 * onWatermarkClicked.
 */
package com.evernote.ui.long_image.watermark

internal class EmptyWatermarkSelectHandler(
    private val fragment: WatermarkSelectorFragment
) : (EmptyWatermark) -> Unit {

    override fun invoke(emptyWatermarkData: EmptyWatermark) {
        fragment.onWatermarkClicked(emptyWatermarkData)
    }
}
