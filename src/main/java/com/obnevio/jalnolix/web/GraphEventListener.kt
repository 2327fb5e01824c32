package com.obnevio.jalnolix.web

import com.evernote.android.ce.nodegraph.GAtrackAnalytics
import com.evernote.android.ce.nodegraph.NodeGraphReady
import com.evernote.android.ce.nodegraph.OpenLink
import com.evernote.android.ce.nodegraph.ShowAddBiDiLink
import com.evernote.android.ce.nodegraph.ShowLinkInfo

/**
 * Receives events from the note graph page, one method per event type; each handler gets the
 * matching event object.
 */
interface GraphEventListener {

    /**
     * Note graph is ready.
     */
    fun onNodeGraphReady(event: NodeGraphReady)

    /**
     * Show link info.
     */
    fun onShowLinkInfo(event: ShowLinkInfo)

    /**
     * Open link.
     */
    fun onOpenLink(event: OpenLink)

    /**
     * Show adding a bi-directional link.
     */
    fun onShowAddBiDiLink(event: ShowAddBiDiLink)

    /**
     * Handle analytics tracking.
     */
    fun onAnalytics(event: GAtrackAnalytics)
}
