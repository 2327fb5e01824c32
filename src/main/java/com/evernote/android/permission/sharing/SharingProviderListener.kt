package com.evernote.android.permission.sharing

/**
 * A listener which receives the [SharingContentProvider].
 */
interface SharingProviderListener {

    /**
     * Called with the [SharingContentProvider] once it is ready.
     */
    fun onProviderReady(provider: SharingContentProvider)
}
