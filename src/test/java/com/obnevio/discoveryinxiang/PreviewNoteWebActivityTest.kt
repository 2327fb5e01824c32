package com.obnevio.discoveryinxiang

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.evernote.AppPreferences
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreviewNoteWebActivityTest {

    @Test
    fun itLoadsTheNotesPreviewPageOnTheWebHost() {
        val account = signIn()
        account.getAccountInfo().setServiceUrl("https://app.notes.example", true)
        // the user is known not to be a freshman, so FreshmanChecker answers from its cache without a request
        AppPreferences.getPreferencesByName("pref_freshman_checker42").edit().putBoolean("pref_key_is_freshman", false).commit()
        val intent = Intent(RuntimeEnvironment.getApplication(), PreviewNoteWebActivity::class.java).setData(Uri.parse("note-1"))
        val activity = Robolectric.buildActivity(PreviewNoteWebActivity::class.java, intent).create().get()

        assertEquals("https://www.notes.example/everhub/preview/note-1",
            shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
