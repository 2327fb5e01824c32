package com.evernote.android.ce.event

/**
 * An event between the app and the web editor. Each kind is a subclass, sent and received as JSON
 * under its message name (see messageId).
 */
open class CeEvent {
    companion object
}
