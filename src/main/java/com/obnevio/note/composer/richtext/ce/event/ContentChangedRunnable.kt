/*
 * When run, forwards the content-changed event to the context's pipeline helper, cast to
 * RichTextComposerCe; a null helper makes it do nothing.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentChangedCeEvent
import com.evernote.note.composer.richtext.RichTextComposerCe

class ContentChangedRunnable(private val context: EventHandlerContext, private val ceEvent: CeEvent) : Runnable {
    override fun run() {
        context.pipelineHelper?.let {
            (it as RichTextComposerCe).run {
                onContentChanged(ceEvent as ContentChangedCeEvent)
            }
        }
    }

}
