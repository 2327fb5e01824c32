package com.evernote.android.ce.event

private val messageMapping: Map<Class<out LatexEvent>, String> = mapOf(
    ParseLatexInfoEvent::class.java to "parse",
    GetLatexInfoEvent::class.java to "latex"
)

/**
 * A class missing from messageMapping throws NotImplementedError, so each LatexEvent subclass
 * needs an entry.
 */
fun <T : LatexEvent> Class<T>.messageId(): String = messageMapping[this] ?: throw NotImplementedError()

/**
 * An event from the LaTeX editor page. Each kind is a subclass, parsed by LatexEventParser under
 * its messageId.
 */
open class LatexEvent {
    companion object {
        /** The known events: exactly the classes named in messageMapping. */
        internal val subClasses: Set<Class<out LatexEvent>>
            get() = messageMapping.keys
    }
}
