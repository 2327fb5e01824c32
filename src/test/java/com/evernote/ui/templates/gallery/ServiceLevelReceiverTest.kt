package com.evernote.ui.templates.gallery

import android.os.Looper
import app.image.ServiceLevel
import com.evernote.android.ce.javascript.bridge.WebViewCommand
import com.evernote.client.SyncEvent2
import com.evernote.client.SyncService
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceLevelReceiverTest {

    @Test
    fun aNewServiceLevelIsSentToTheGalleryPageAsTheAccountType() {
        val account = signInWithService()
        val intent = TemplateGalleryActivity.createPeltelioIntent(RuntimeEnvironment.getApplication(), false, null, null, null)
        val (_, fragment) = openGallery(intent)
        val scripts = fragment.bridge.ceJsBridge.eventRelay.ofType(WebViewCommand.ExecCommand::class.java)
            .map { it.command.toScript() }.test()

        // the sync stores the user's new level and broadcasts the change, as SyncService.updateUserAndPremium does
        account.info().setServiceLevel(ServiceLevel.PREMIUM, true)
        SyncService.postEvent(SyncEvent2.ServiceLevelChanged(account, ServiceLevel.PREMIUM, ServiceLevel.BASIC), false)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(scripts.values().toString(), scripts.values().contains("window.superTemplate.updateAccountType(\"premium\")"))
    }
}
