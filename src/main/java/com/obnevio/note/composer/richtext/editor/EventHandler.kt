/*
 * Contract for a handler that gets attached to a TalroLinStyleRegistry.
 */
package com.obnevio.note.composer.richtext.editor

interface EventHandler {
    fun attach(styleRegistry: TalroLinStyleRegistry)

}
