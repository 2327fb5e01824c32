package com.evernote.ui.workspace.detail

import nr.b_2
import ss.a_2

class WorkspaceGuidProvider(private val fragmentProvider: a_2<@JvmSuppressWildcards WorkspaceDetailFragment>)
    : b_2<@JvmSuppressWildcards String> {

    /**
     * The fragment's arguments must carry EXTRA_WORKSPACE_GUID; missing arguments or key throw
     * IllegalArgumentException.
     */
    override fun get(): String = fragmentProvider.get().arguments?.getString("EXTRA_WORKSPACE_GUID")
            ?: throw IllegalArgumentException("Missing workspace GUID")
}
