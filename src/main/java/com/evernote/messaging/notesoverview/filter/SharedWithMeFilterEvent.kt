/*
 * UI events for the filter view model; only the show-all click exists.
 */
package com.evernote.messaging.notesoverview.filter

sealed class SharedWithMeFilterEvent {
    object ShowAllClick : SharedWithMeFilterEvent()
}
