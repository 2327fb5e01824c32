/*
 * Supplies a builder for the template gallery injector.
 */
package com.evernote.ui.templates.gallery

interface TemplateGalleryComponentProvider {
    fun builder(): TemplateGalleryInjector.TemplateGalleryInjectorBuilder
}
