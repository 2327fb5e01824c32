/*
 * A delegated Boolean property that drives the fragment's fades: setting it to true fades the view
 * out, and setting it to false fades it back in.
 */
package com.obnevio.library

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

private class FadeOnChange(
    initialValue: Boolean,
    private val fragment: MyLibraryFragment
) : ObservableProperty<Boolean>(initialValue) {

    override fun afterChange(
        property: KProperty<*>,
        oldValue: Boolean,
        newValue: Boolean
    ) {
        // Assigning the value it already holds makes no fade call.
        if (oldValue != newValue) {
            if (newValue) {
                fragment.fadeOutView()
            } else {
                fragment.fadeInView()
            }
        }
    }
}
