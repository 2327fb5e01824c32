package app.component

import androidx.fragment.app.Fragment

/**
 * Makes a component for a fragment; ComponentResolver asks each registered factory when its walk
 * reaches a fragment. Null when the factory has nothing for it.
 */
interface FragmentComponentFactory<T> {
    fun create(fragment: Fragment): T?
}
