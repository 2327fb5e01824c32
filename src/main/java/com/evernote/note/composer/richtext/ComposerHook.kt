/*
 * Hook contract for code that acts on a RichTextComposerCe instance.
 */
package com.evernote.note.composer.richtext

interface ComposerHook {
  fun apply( composer: RichTextComposerCe)
}
