package com.evernote.ui.long_image.watermark

internal class EmptyListErrorHandler(
    private val viewModel: WatermarkViewModel
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        // After logging the error, merging goes on as if no ids had arrived.
        zy.b_2.b(6, null, error, null)
        viewModel.mergeWatermarks(arrayListOf())
    }
}
