/*
 * Supplies the builder used to create a WorkspaceDetailFragmentInjector.
 */
package com.evernote.ui.workspace.detail

interface InjectorBuilderProvider {
    fun injectorBuilder(): WorkspaceDetailFragmentInjector.Builder
}
