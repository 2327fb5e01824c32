package com.obnevio.honorCollect

import android.content.Intent
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HCServiceTest {

    @Test
    fun theCollectedMaterialsAreKeptAndASignInIsAskedForWhenSignedOut() {
        val app = RuntimeEnvironment.getApplication()
        val json = """{"fromPackage":"com.hihonor.collect","startTime":5,"materials":[{"id":7,"unitId":3,"mimeType":"text/plain","textContent":"hello"}]}"""
        val controller = Robolectric.buildService(HCService::class.java, Intent(app, HCService::class.java).putExtra("exportContent", json)).create()

        assertNotNull(shadowOf(controller.get()).lastForegroundNotification)
        controller.startCommand(0, 1)
        ShadowLooper.idleMainLooper()

        assertEquals("hello", HCController.currentEntity!!.materials!!.single().textContent)
        assertEquals(app.getString(R.string.please_sign_in_to_evernote), ShadowToast.getTextOfLatestToast())
    }
}
