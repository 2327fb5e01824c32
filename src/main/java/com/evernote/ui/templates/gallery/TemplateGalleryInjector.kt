/*
 * Injector for the template gallery fragment. A builder takes the template id, note data and
 * fragment, and build() returns the injector whose inject() fills in the fragment.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.javascript.initializers.NoteData
import cecore.ComponentBase

interface TemplateGalleryInjector : ComponentBase {

    fun inject(instance: TemplateGalleryFragment)

    /**
     * Each setter returns the builder, so the calls can be chained before build().
     */
    interface TemplateGalleryInjectorBuilder {
        fun setTemplateId(templateId: String): TemplateGalleryInjectorBuilder

        fun setNoteData(noteData: NoteData): TemplateGalleryInjectorBuilder

        fun setFragment(fragment: TemplateGalleryFragment): TemplateGalleryInjectorBuilder

        fun build(): TemplateGalleryInjector
    }
}
