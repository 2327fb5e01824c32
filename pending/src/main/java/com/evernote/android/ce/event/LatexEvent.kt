package com.evernote.android.ce.event

private val messageMapping = mapOf(
    ParseLatexInfoEvent::class.java to "parse",
    GetLatexInfoEvent::class.java to "latex"
)

/**
 * A class missing from messageMapping throws NotImplementedError, so each LatexEvent subclass
 * needs an entry.
 */
fun <T : LatexEvent> Class<T>.messageId(): String = messageMapping[this] ?: throw NotImplementedError()
