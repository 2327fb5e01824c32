package com.obnevio.everheadset.translate

import androidx.fragment.app.FragmentActivity
import com.obnevio.library.bean.Material
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RecDeviceTranslateSettingPageTest {

    @Test
    fun rotatingTheScreenWhileTheTranscribeSettingsAreOpenRecreatesTheScreen() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val host = controller.get()
        val material = Material().apply { materialId = "m1" }
        RecDeviceTranslateSettingPage.InnerDialog(material) {}.show(host.supportFragmentManager, "transcribe_settings")
        host.supportFragmentManager.executePendingTransactions()

        val recreated = controller.recreate().get()
        ShadowLooper.idleMainLooper()
        recreated.supportFragmentManager.executePendingTransactions()

        // the recreated dialog has lost its recording and its caller, so it is closed
        assertNull(recreated.supportFragmentManager.findFragmentByTag("transcribe_settings"))
    }
}
