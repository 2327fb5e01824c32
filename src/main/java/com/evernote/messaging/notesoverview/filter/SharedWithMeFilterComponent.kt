/*
 * The Builder takes the fragment and builds a component whose inject method receives a
 * SharedWithMeFilterFragment.
 */
package com.evernote.messaging.notesoverview.filter

interface SharedWithMeFilterComponent {
    fun inject(fragment: SharedWithMeFilterFragment)

    interface Builder {
        fun build(): SharedWithMeFilterComponent

        fun setFragment(fragment: SharedWithMeFilterFragment): Builder
    }
}
