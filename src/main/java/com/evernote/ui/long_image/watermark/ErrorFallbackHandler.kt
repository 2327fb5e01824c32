/*
 * On error, logs it and still publishes materialList, with whatever it holds so far, as the view
 * model's watermark list.
 */
package com.evernote.ui.long_image.watermark

internal class ErrorFallbackHandler(
    private val viewModel: WatermarkViewModel,
    private val materialList: MutableList<WatermarkItem>
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        logging3.Timber.log(6, null, error, null)
        viewModel.watermarkList.setValue(materialList)
    }
}
