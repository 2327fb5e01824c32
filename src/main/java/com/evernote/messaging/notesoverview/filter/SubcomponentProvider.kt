/*
 * Supplies the builder used to create the filter fragment's injector.
 */
package com.evernote.messaging.notesoverview.filter

interface SubcomponentProvider {
    fun subcomponentBuilder(): SharedWithMeFilterFragmentInjector.Builder
}
