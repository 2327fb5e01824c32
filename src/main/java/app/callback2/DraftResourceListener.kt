/*
 * Callback with two outcomes: a list of draft resources, or onEmpty.
 */
package app.callback2

import com.evernote.note.composer.draft.DraftResource

interface DraftResourceListener {
    fun onResourcesLoaded(resources: List<DraftResource>)

    fun onEmpty()

}
