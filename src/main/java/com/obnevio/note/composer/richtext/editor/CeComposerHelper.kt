package com.obnevio.note.composer.richtext.editor

/**
 * Helper slot of the rich-text composer (RichTextComposerCe.ceHelper). The composer only holds the
 * reference; no member of it is called.
 */
class CeComposerHelper
