package analytics

import com.evernote.client.tracker.Tracker
import logging2.Logger2

/**
 * Records that the user deleted a notebook: the place the deletion came from goes to the tracker,
 * the notebook's name only to the log (as DeletionTracker does for notes).
 */
object NotebookAnalytics {

    private val LOG = Logger2.forClass(NotebookAnalytics::class.java)

    @JvmStatic
    fun trackDeleted(source: String, notebookName: String?) {
        LOG.info("notebook deleted $source: $notebookName")
        Tracker.trackEvent("notebook", "notebook_deleted", source)
    }
}
