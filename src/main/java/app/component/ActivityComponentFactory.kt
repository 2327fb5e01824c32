package app.component

import android.app.Activity

/**
 * Makes a component for an activity; ComponentResolver asks each registered factory when its walk
 * reaches an activity. Null when the factory has nothing for it.
 */
interface ActivityComponentFactory<T> {
    fun create(activity: Activity): T?
}
