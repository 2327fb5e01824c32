package com.evernote.pdf.services

import android.app.Service
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PDFProducingServiceTest {

    @Test
    fun startPreparesTheThumbnailFolderAndAsksToBeRestarted() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildService(PDFProducingService::class.java).create()

        val result = controller.get().onStartCommand(Intent(app, PDFProducingService::class.java), 0, 1)

        assertEquals(Service.START_STICKY, result)
        assertTrue(File(app.cacheDir, "pdf_thumbnails").isDirectory)
        controller.destroy()
    }
}
