/*
 * Handles a failed request by logging the error, then merges watermarks using an empty id list.
 */
package com.evernote.ui.long_image.watermark

internal class EmptyListErrorHandler(
    private val viewModel: WatermarkViewModel
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        logging3.Timber.log(6, null, error, null)
        WatermarkViewModel.mergeWatermarks(viewModel, arrayListOf())
    }
}
