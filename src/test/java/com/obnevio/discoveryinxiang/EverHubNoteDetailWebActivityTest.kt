package com.obnevio.discoveryinxiang

import android.webkit.WebView
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EverHubNoteDetailWebActivityTest {

    @Test
    fun aBasicUserSeesTheNoteDetailPageWithAds() {
        val account = signIn()
        account.getAccountInfo().setServiceUrl("https://app.notes.example", true)
        // the recommended articles open a note this way
        val intent = EverHubNoteDetailWebActivity.createDetailIntent(RuntimeEnvironment.getApplication(), "note-1", 1)
        val activity = Robolectric.buildActivity(EverHubNoteDetailWebActivity::class.java, intent).create().get()

        val url = shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        assertTrue(url, url.startsWith("https://www.notes.example/everhub/note/note-1?client=newAndroid&everhubVersion=7&theme="))
        assertTrue(url, url.endsWith("&hideAD=false"))
    }
}
