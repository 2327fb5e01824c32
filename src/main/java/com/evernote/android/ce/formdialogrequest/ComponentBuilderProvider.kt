/*
 * Exposes the builder that creates the form dialog component.
 */
package com.evernote.android.ce.formdialogrequest

interface ComponentBuilderProvider {
    val componentBuilder: FormDialogRequestComponent.ComponentBuilder
}
