/*
 * Page callback that forwards the page, which may be null, to the command dispatcher under the
 * event's guid, and is skipped when there is no dispatcher.
 */
package com.obnevio.peltelio.note

import com.evernote.android.ce.event.CyriLinSetPageEvent

internal class SetPageAction(
    private val fragment: PelteLioFragment,
    private val ceEvent: CyriLinSetPageEvent,
) : (Int?) -> Unit {
    override fun invoke(page: Int?) {
        fragment.commandDispatcher?.updatePageNum(ceEvent.guid, page)
    }
}
