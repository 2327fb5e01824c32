/*
 * Injects the filter fragment; its builder must receive the fragment before build returns the
 * injector.
 */
package com.evernote.messaging.notesoverview.filter

interface SharedWithMeFilterFragmentInjector {
    fun inject(fragment: SharedWithMeFilterFragment)

    interface Builder {
        fun fragment(fragment: SharedWithMeFilterFragment): Builder
        fun build(): SharedWithMeFilterFragmentInjector
    }
}
