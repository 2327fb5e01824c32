package com.obnevio.ocr.identify

import com.evernote.signIn
import com.obnevio.ocr.bean.OcrImage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OcrIdentifyPresenterTest {

    @Test
    fun anImageThatCannotBeReadDoesNotStopTheNextOneBeingRecognised() {
        signIn()
        val reported = mutableListOf<String?>()
        // the result callback, as OcrIdentifyListActivity is for its presenter
        val presenter = OcrIdentifyPresenter(object : ResultCallback {
            override fun onResult(code: Int, path: String?, ocrImage: OcrImage?) {
                reported += path
            }
            override fun onImageReady(ocrImage: OcrImage?) = Unit
        })

        presenter.identifyAll(listOf("/missing/a.jpg", "/missing/b.jpg"))

        assertEquals(listOf("/missing/a.jpg", "/missing/b.jpg"), reported)
    }
}
