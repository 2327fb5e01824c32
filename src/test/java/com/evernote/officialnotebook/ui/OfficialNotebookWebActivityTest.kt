package com.evernote.officialnotebook.ui

import android.webkit.WebView
import app.webbridge.NotebookJsBridge
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OfficialNotebookWebActivityTest {

    @Test
    fun aNoteWhoseImageComesFromAVersionedFolderIsSaved() {
        signIn()
        val activity = Robolectric.buildActivity(OfficialNotebookWebActivity::class.java).create().start().get()
        val webView = activity.findViewById<WebView>(R.id.official_notebook_web_view)
        val bridge = shadowOf(webView).getJavascriptInterface("notebookJsBridge") as NotebookJsBridge

        // the page saves a note with one image, taken from a folder with a dot and no extension of its own
        bridge.saveNote("""{"title":"Trip","notebookGuid":"","content":"<en-note>Trip</en-note>"}""")
        bridge.setNoteResourceAmount("""{"resourceAmount":1}""")
        bridge.setNoteResource("""{"src":"https://cdn.example.com/v1.2/photo","value":"aGVsbG8=","hash":"abc"}""")
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.official_notebook_note_saved), ShadowToast.getTextOfLatestToast())
    }
}
