package com.obnevio.cyrilin.crop

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ImageCropActivityTest {

    @Test
    fun confirmingWithoutAnImageReportsACropErrorAndStays() {
        val activity = Robolectric.buildActivity(ImageCropActivity::class.java).create().start().get()

        activity.findViewById<View>(R.id.tv_confirm).performClick()
        // The crop is saved on a worker thread; its outcome comes back through the main looper.
        for (i in 0 until 250) {
            ShadowLooper.idleMainLooper()
            if (ShadowToast.getTextOfLatestToast() != null) break
            Thread.sleep(20)
        }

        assertEquals(activity.getString(R.string.txt_crop_image_error), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
