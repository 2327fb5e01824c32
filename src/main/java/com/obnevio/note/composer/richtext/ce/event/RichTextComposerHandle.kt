/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package com.obnevio.note.composer.richtext.ce.event

interface RichTextComposerHandle {
}
