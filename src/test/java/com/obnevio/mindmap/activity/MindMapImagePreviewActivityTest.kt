package com.obnevio.mindmap.activity

import android.content.Intent
import android.view.View
import com.obnevio.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MindMapImagePreviewActivityTest {

    @Test
    fun theFinishButtonClosesThePreview() {
        // NodeImageOpenHandler passes the node's href under "imageUrl"
        val intent = Intent(RuntimeEnvironment.getApplication(), MindMapImagePreviewActivity::class.java)
            .putExtra("imageUrl", "file:///android_asset/none.png")
        val activity = Robolectric.buildActivity(MindMapImagePreviewActivity::class.java, intent).create().start().get()
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.finish).performClick()

        assertTrue(activity.isFinishing)
    }
}
