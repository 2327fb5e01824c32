/*
 * Injection contract: the builder takes the fragment, then build yields an injector.
 */
package com.evernote.ui.workspace.detail

interface WorkspaceDetailFragmentInjector {
    fun inject8(fragment: WorkspaceDetailFragment)

    interface Builder {
        fun withFragment(fragment: WorkspaceDetailFragment): Builder
        fun build(): WorkspaceDetailFragmentInjector
    }
}
