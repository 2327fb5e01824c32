/*
 * Thin delegate that forwards focus updates, view display and undo lookups to the wrapped native
 * rich-text composer, adding no logic of its own.
 */
package com.evernote.note.composer.richtext;

import undo.UndoCapabilities;

public class ComposerDelegate {

    private RichTextComposerNative composer;

    public ComposerDelegate(RichTextComposerNative composer) {
        this.composer = composer;
    }

    public void updateFocusedViews(com.evernote.note.composer.richtext.Views.RichTextBlock oldBlock, com.evernote.note.composer.richtext.Views.RichTextBlock[] newBlocks) {
        composer.updateFocusedViews(oldBlock, newBlocks);
    }

    /**
     * Returns the composer's undo panel.
     */
    public UndoCapabilities getPanel() {
        // The value is the composer's undo manager, typed here as UndoCapabilities.
        return composer.getUndoManager();
    }

    public void setFocusedView(com.evernote.note.composer.richtext.Views.RichTextBlock focused) {
        // Forwards to the composer's setFocussedRvg.
        composer.setFocussedRvg(focused);
    }

    public void showView(com.evernote.note.composer.richtext.Views.RichTextBlock view) {
        composer.showView(view);
    }
}
