package latex

import com.evernote.android.ce.event.LatexEvent

/** The screen that holds the LaTeX editor page: LatexJsBridge tells it what the page reports. */
interface LatexDialogHost {
    /** The page has loaded and can take commands (setup, insert). */
    fun onEditorReady()

    /** An event the page sent, parsed (called on the page's JavaScript thread). */
    fun onLatexEvent(eventObject: LatexEvent)
}
