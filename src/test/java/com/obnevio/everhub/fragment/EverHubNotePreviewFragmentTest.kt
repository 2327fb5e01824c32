package com.obnevio.everhub.fragment

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.everhub.EverHubNotePublishActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EverHubNotePreviewFragmentTest {

    @Test
    fun theTitleOfThePreviewOpensThePublishingInstructions() {
        signIn().getAccountInfo().setServerUrl("https://app.notes.example", 443, true)
        // EverHubNotePublishActivity.start puts these extras
        val intent = Intent(RuntimeEnvironment.getApplication(), EverHubNotePublishActivity::class.java)
            .putExtra("noteGuid", "note-1").putExtra("syncNote", false)
        val activity = Robolectric.buildActivity(EverHubNotePublishActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.previewTv).performClick()
        ShadowLooper.idleMainLooper()
        val preview = activity.supportFragmentManager.fragments.filterIsInstance<EverHubNotePreviewFragment>().single()

        preview.requireView().findViewById<View>(R.id.titleTv).performClick()

        val webView = preview.requireView().findViewById<WebView>(R.id.web_view)
        assertEquals("javascript:discoveryBridge.exec('openInstruction')", shadowOf(webView).lastLoadedUrl)
    }
}
