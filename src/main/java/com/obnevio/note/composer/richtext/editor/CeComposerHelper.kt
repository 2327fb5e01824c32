package com.obnevio.note.composer.richtext.editor

/**
 * Helper slot of the rich-text composer (RichTextComposerCe.composerHelper). The composer only holds the
 * reference; no member of it is called.
 */
class CeComposerHelper {
    /** The callback slot beside it (RichTextComposerCe.composerCallback); nothing is called on it either. */
    interface Callback
}
