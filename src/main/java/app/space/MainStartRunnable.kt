/*
 * Logs at priority 3, then starts the held intent from the held URIBrokerActivity; SpaceLauncher
 * posts it to the main looper so the start happens on the UI thread.
 */
package app.space

import logging3.Timber as b
import android.content.Intent
import com.evernote.ui.helper.URIBrokerActivity

/**
 * Separate class to keep reference to Activity and Intent
 */
internal class MainStartRunnable
constructor(private val outer: URIBrokerActivity, private val intent: Intent) : Runnable {

    override fun run() {
        if (b.isLoggable(3, null)) {
            b.log(3, null, null, "...starting main and then opening the note")
        }

        outer.startActivity(intent)
    }
}
