package deeplink

import com.evernote.Evernote

/**
 * Pages for the message screen of the communication engine (CommEngineMessageActivity shows the page
 * handed to it in "EXTRA_HTML_CONTENT").
 */
object DeepLinks {

    /** The page of the app's asset [assetName] (a test page such as "test_comm_fullscreen.html"), read from the assets. */
    @JvmStatic
    fun buildUrl(assetName: String): String =
        Evernote.getAppContext().assets.open(assetName).bufferedReader().use { it.readText() }
}
