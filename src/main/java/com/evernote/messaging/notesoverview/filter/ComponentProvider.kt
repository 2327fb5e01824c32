/*
 * Supplies a builder for the shared-with-me filter component.
 */
package com.evernote.messaging.notesoverview.filter

interface ComponentProvider {
    fun componentBuilder(): SharedWithMeFilterComponent.Builder
}
