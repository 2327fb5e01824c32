/*
 * Maps each graph event class to the string name it is sent under, and gives lookup of the whole
 * table or of one class's name.
 */
package app.graph.events

import com.evernote.android.ce.nodegraph.GAtrackAnalytics
import com.evernote.android.ce.nodegraph.NodeGraphReady
import com.evernote.android.ce.nodegraph.OpenLink
import com.evernote.android.ce.nodegraph.ShowAddBiDiLink
import com.evernote.android.ce.nodegraph.ShowLinkInfo

object GraphEventNames {
    /**
     * GraphEvent's subclass set and the registry's name-to-class map are both built from these
     * keys, so a new event type must be listed here to be known.
     */
    private val eventNames: Map<Class<out GraphEvent>, String> = mapOf(
        NodeGraphReady::class.java to "ready",
        ShowAddBiDiLink::class.java to "showAddBiDiLink",
        ShowLinkInfo::class.java to "showLinkInfo",
        GAtrackAnalytics::class.java to "analytics",
        OpenLink::class.java to "openLink"
    )

    @JvmStatic
    fun getEventNames(): Map<Class<out GraphEvent>, String> = eventNames

    @JvmStatic
    fun <T : GraphEvent> getEventName(klass: Class<T>): String {
        // Event classes without a registered name are not supported.
        return eventNames[klass] ?: TODO()
    }
}
