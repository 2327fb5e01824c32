package com.evernote.ui.templates.gallery

import android.os.Looper
import app.config.ServiceEnvironment
import app.image.ServiceLevel
import com.evernote.android.ce.javascript.bridge.WebViewCommand
import com.evernote.client.SyncEvent2
import com.evernote.client.SyncService
import com.evernote.util.AccountUtils
import com.obnevio.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceLevelReceiverTest {

    @Test
    fun aNewServiceLevelIsSentToTheGalleryPageAsTheAccountType() {
        val accounts = AccountUtils.accountManager()
        val account = accounts.createAccount(42)
        account.info().setServiceHost(ServiceEnvironment.PROD.serviceHost, true)
        account.info().setShardId("s1", true)
        account.info().setEmail("user42@example.com", true)
        accounts.addAndActivateAccount(account, accounts.createAccountComponent(account))
        val intent = TemplateGalleryActivity.createPeltelioIntent(RuntimeEnvironment.getApplication(), false, null, null, null)
        val activity = Robolectric.buildActivity(TemplateGalleryActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.full_screen_fragment_container) as TemplateGalleryFragment
        val scripts = fragment.bridge.ceJsBridge.eventRelay.ofType(WebViewCommand.ExecCommand::class.java)
            .map { it.command.toScript() }.test()

        // the sync stores the user's new level and broadcasts the change, as SyncService.updateUserAndPremium does
        account.info().setServiceLevel(ServiceLevel.PREMIUM, true)
        SyncService.postEvent(SyncEvent2.ServiceLevelChanged(account, ServiceLevel.PREMIUM, ServiceLevel.BASIC), false)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(scripts.values().toString(), scripts.values().contains("window.superTemplate.updateAccountType(\"premium\")"))
    }
}
