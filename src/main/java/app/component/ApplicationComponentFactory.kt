package app.component

import android.app.Application

/**
 * Makes a component for the application; ComponentResolver asks each registered factory before the
 * application's own component.
 */
interface ApplicationComponentFactory<T> {
    fun create(application: Application): T?
}
