/*
 * Base type for graph events, whose known subclasses are the keys of the registered event name
 * table.
 */
package app.graph.events

open class GraphEvent {
    companion object {
        internal val subClasses: Set<Class<out GraphEvent>> =
            GraphEventNames.getEventNames().keys
    }
}
