package com.evernote.android.permission.sharing

/**
 * Attaches dependencies to the sharing content provider
 */
interface SharingProviderInjector {
    /**
     * Attaches the dependencies to the given provider
     */
    fun attachProvider(provider: SharingContentProvider)
}
