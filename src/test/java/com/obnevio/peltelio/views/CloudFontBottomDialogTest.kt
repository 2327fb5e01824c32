package com.obnevio.peltelio.views

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CloudFontBottomDialogTest {

    @Test
    fun rotatingTheScreenWhileTheCloudFontsAreOpenRecreatesTheScreen() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val host = controller.get()
        CloudFontBottomDialog(host, null).show(host.supportFragmentManager, "cloud_font_dialog_fragment")
        host.supportFragmentManager.executePendingTransactions()

        val recreated = controller.recreate().get()
        ShadowLooper.idleMainLooper()
        recreated.supportFragmentManager.executePendingTransactions()

        // the recreated dialog has lost the editor's listener, so it is closed
        assertNull(recreated.supportFragmentManager.findFragmentByTag("cloud_font_dialog_fragment"))
    }
}
