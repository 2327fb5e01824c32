/*
 * Defers the focus restore: when accepted, it asks the composer's command dispatcher to run a
 * RichTextFocusConsumer once ready, passing the stored flag through.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposerCe;

import androidx.core.util.Consumer;

public final class RichTextReadyConsumer implements Consumer
{
    public final RichTextComposerCe composer;
    public final boolean flag;

    @Override
    public final void accept(Object obj)
    {
        RichTextComposerCe richTextComposerCe = this.composer;
        boolean flag = this.flag;
        // Only the cast is checked; the Integer value itself plays no part.
        Integer it = (Integer) obj;
        // A fresh focus consumer is built for every accept call.
        richTextComposerCe.commandDispatcher.runWhenReady(flag, new RichTextFocusConsumer(richTextComposerCe));
    }

    public RichTextReadyConsumer(RichTextComposerCe richTextComposerCe, boolean flag)
    {
        this.composer = richTextComposerCe;
        this.flag = flag;
    }
}
