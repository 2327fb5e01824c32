/*
 * Restores editing focus on a rich-text composer: it requests focus, restores the command
 * dispatcher's saved selection and schedules a refresh.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposerCe;

import androidx.core.util.Consumer;

public final class RichTextFocusConsumer implements Consumer
{
    public final RichTextComposerCe composer;

    @Override
    public final void accept(Object obj)
    {
        RichTextComposerCe richTextComposerCe = this.composer;
        // The argument must be an Integer or the cast throws, but its value is never used.
        Integer it = (Integer) obj;
        // Focus comes first, then the selection is restored, then a refresh is scheduled.
        richTextComposerCe.requestFocus();
        richTextComposerCe.commandDispatcher.restoreSelection();
        richTextComposerCe.scheduleRefresh();
    }

    public RichTextFocusConsumer(RichTextComposerCe richTextComposerCe)
    {
        this.composer = richTextComposerCe;
    }
}
