package app.ocr

import com.obnevio.ocr.bean.OcrImage
import com.obnevio.ocr.identify.OcrIdentifyPresenter
import com.obnevio.ocr.identify.ResultCallback
import ocr2.OcrResultListener

/**
 * Recognises the text of one image through the OCR service and hands the image, with its text or
 * its failure type, to the listener, which then hides its loading dialog.
 */
class OcrImageProcessor(private val listener: OcrResultListener) : ResultCallback {

    private val presenter = OcrIdentifyPresenter(this)

    fun process(imagePath: String) {
        presenter.identify(imagePath)
    }

    override fun onResult(code: Int, path: String?, ocrImage: OcrImage?) {
        listener.hideLoading()
        if (ocrImage != null) {
            listener.deliverResults(arrayListOf(ocrImage))
        }
    }

    /** Only for images announced through emitImage, which this processor does not use. */
    override fun onImageReady(ocrImage: OcrImage?) = Unit
}
