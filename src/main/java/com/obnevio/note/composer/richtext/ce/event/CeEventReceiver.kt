package com.obnevio.note.composer.richtext.ce.event

/**
 * The composer that receives the editor's events: EventHandlerContext hands it to each
 * CeEventHandler, which casts it back to the composer (RichTextComposerCe) it calls.
 */
interface CeEventReceiver
