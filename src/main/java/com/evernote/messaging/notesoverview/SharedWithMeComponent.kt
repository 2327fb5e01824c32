/*
 * Declares a fragment injector and a Builder that takes the fragment and builds the component.
 */
package com.evernote.messaging.notesoverview

/** Component that injects a [SharedWithMeFragment].  */
interface SharedWithMeComponent {
    fun inject(fragment: SharedWithMeFragment)

    interface Builder {
        fun setFragment(fragment: SharedWithMeFragment): Builder

        fun build(): SharedWithMeComponent
    }
}
