/*
 * Saves one excerpt to a note through ScanExcerptUtil. It reports a single EXCERPT completion bean
 * on success or error, then marks the operation complete.
 */
package app.sydarex

import com.obnevio.everscan.ContentKind
import com.obnevio.everscan.bean.Excerpt
import com.obnevio.everscan.note.EverScanLibrary
import com.obnevio.everscan.note.NoteUpdateListener
import com.obnevio.everscan.note.ScanExcerptUtil

class ExcerptSyncOperation(
    private val excerpt: Excerpt,
    id: String,
) : AbstractSyncOperation(id) {


    /**
     * A fixed 5000 regardless of excerpt size.
     */
    override fun getTimeout(): Long = 5000L

    override fun start(callback: SyncCallback) {
        EverScanLibrary.instance
        // These non-null assertions run before the try, so a missing field throws out of start
        // without calling the callback.
        val excerptId = excerpt.id!!
        val title = excerpt.title!!
        val content = excerpt.content!!
        val hash = excerpt.hash!!
        val listener = object : NoteUpdateListener {
            override fun onComplete() {
                callback.onComplete(listOf(createCompleteBean(ContentKind.EXCERPT)), null)
                markCompleted()
            }

            override fun onError(error: String) {
                // On error the same bean is sent along with the message, so the caller receives
                // the item id in both cases.
                callback.onComplete(listOf(createCompleteBean(ContentKind.EXCERPT)), error)
                markCompleted()
            }
        }
        // Exceptions thrown synchronously by saveToNote are routed to the same onError path.
        try {
            ScanExcerptUtil.saveToNote(excerptId, title, content, hash, listener)
        } catch (e: Exception) {
            listener.onError(e.toString())
            logging3.Timber.e(e)
        }
    }

    override fun toString(): String {
        return "ExcerptSyncOperation: $excerpt"
    }
}
