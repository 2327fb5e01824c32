package com.evernote.messaging.notesoverview

/** Can provide the builder for creating a component from a fragment.  */
interface SharedWithMeComponentProvider {
    /**
     * Its setFragment and build calls produce a SharedWithMeComponent.
     */
    val builder: SharedWithMeComponent.Builder
}
