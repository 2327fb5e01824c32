package com.evernote.ui.templates.gallery

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.config.ServiceEnvironment
import com.evernote.android.ce.javascript.initializers.NoteData
import client.CeClientType
import com.evernote.client.Account2
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.util.AccountUtils
import com.obnevio.R
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** User 42 signed in with the host, shard and email that the service's login sets. */
internal fun signInWithService(): Account2 {
    val accounts = AccountUtils.accountManager()
    val account = accounts.createAccount(42)
    // the service's login sets the user's host, shard and email
    account.info().setServiceHost(ServiceEnvironment.PROD.serviceHost, true)
    account.info().setShardId("s1", true)
    account.info().setEmail("user42@example.com", true)
    accounts.addAndActivateAccount(account, accounts.createAccountComponent(account))
    return account
}

/** The gallery opened with [intent], once its bridge listens. */
internal fun openGallery(intent: Intent): Pair<TemplateGalleryActivity, TemplateGalleryFragment> {
    val activity = Robolectric.buildActivity(TemplateGalleryActivity::class.java, intent).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    val fragment = activity.supportFragmentManager.findFragmentById(R.id.full_screen_fragment_container) as TemplateGalleryFragment
    // the bridge's event streams are subscribed on the JavaScript thread: let it run first
    Single.just(Unit).subscribeOn(Schedulers.single()).blockingGet()
    return activity to fragment
}

@RunWith(RobolectricTestRunner::class)
class TemplateGalleryActivityTest {

    @Test
    fun aLinkThePageOpensIsOpenedInTheBrowser() {
        signInWithService()
        // the router's "template" page opens the gallery with this intent
        val intent = TemplateGalleryActivity.createPeltelioIntent(RuntimeEnvironment.getApplication(), false, null, null, null)
        val (activity, fragment) = openGallery(intent)

        // the page asks to open a link: the view model parses it and the fragment starts the browser on it
        fragment.bridge.ceJsBridge.handleJavascriptEvent(
            "openLink", """{"href":"https://example.com/templates/42","module":"CE","version":"1"}"""
        )
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://example.com/templates/42"), started.data)
    }

    @Test
    fun aGalleryOpenedFromANoteOpensItsNextPageForThatNoteToo() {
        signInWithService()
        // the note editor opens the gallery as launchPeltelio does, launched from the note
        val note = NoteData(guid = "n1", notebookGuid = "nb1", isNewNote = false)
        val intent = TemplateGalleryActivity.createIntent(RuntimeEnvironment.getApplication(), note, CeClientType.PELTELIO, true)
        val (activity, fragment) = openGallery(intent)

        // the page opens another page of the gallery: the new screen is still launched from the note
        fragment.bridge.ceJsBridge.handleJavascriptEvent(
            "openWebview", """{"hash":"#/detail","pagename":"detail","title":"T","module":"CE","version":"1"}"""
        )
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(activity).nextStartedActivity
        assertTrue(started.getBooleanExtra(TemplateGalleryActivity.LAUNCH_FROM_NOTE, false))
    }

    @Test
    fun aTemplateLinkEventWhoseAdapterIsNotGeneratedReachesTheFragmentWithItsFields() {
        signInWithService()
        val intent = TemplateGalleryActivity.createPeltelioIntent(RuntimeEnvironment.getApplication(), false, null, null, null)
        val (activity, fragment) = openGallery(intent)

        // OpenTemplateLinkEvent has no generated adapter: the editor's Moshi reads it by reflection; type 1 is a deeplink
        fragment.bridge.ceJsBridge.handleJavascriptEvent("openTemplateLink", """{"type":1,"value":"HTTPS://example.com/t/7"}""")
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(URIBrokerActivity::class.java.name, started.component?.className)
        assertEquals(Uri.parse("https://example.com/t/7"), started.data)
    }
}
