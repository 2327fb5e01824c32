/*
 * Reads the workspace guid from the fragment's arguments on each get call; missing arguments or a
 * missing key throw IllegalArgumentException instead of returning null.
 */
package com.evernote.ui.workspace.detail

import dagger.internal.Factory
import javax.inject.Provider

class WorkspaceGuidProvider(private val fragmentProvider: Provider<@JvmSuppressWildcards WorkspaceDetailFragment>)
    : Factory<@JvmSuppressWildcards String> {

    override fun get(): String = fragmentProvider.get().arguments?.getString("EXTRA_WORKSPACE_GUID")
            ?: throw IllegalArgumentException("Missing workspace GUID")
}
