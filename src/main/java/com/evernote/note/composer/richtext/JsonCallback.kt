package com.evernote.note.composer.richtext

import androidx.core.util.Consumer
import com.evernote.android.ce.event.CreateTemplateCeEvent
import com.evernote.android.ce.event.messageId

/**
 * Takes the CREATE_TEMPLATE value a Pelte Lio note's editor answers after a content change
 * ({"title": "..."}): a title the editor holds that differs from the screen's becomes the note's
 * title. Malformed answers are logged and dropped.
 */
internal class JsonCallback(private val composer: RichTextComposerCe) : Consumer<String> {

    override fun accept(value: String?) {
        if (value.isNullOrEmpty()) {
            return
        }
        val event = try {
            composer.eventParser?.parse(CreateTemplateCeEvent::class.java.messageId(), value) as? CreateTemplateCeEvent
        } catch (e: Exception) {
            RichTextComposerCe.logger.error("JsonCallback: can't read $value", e)
            null
        } ?: return
        val title = event.title ?: return
        // The bridge answers off the main thread; the title is shown on the toolbar.
        composer.post {
            val fragment = composer.fragment
            if (fragment != null && title != fragment.cachedTitle) {
                fragment.onTitleChanged(title)
            }
        }
    }
}
