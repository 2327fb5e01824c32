/*
 * Dagger factory kept as one static instance from create(); each get() builds a new
 * TemplateGalleryEmptyHolder and needs no inputs.
 */
package com.evernote.ui.templates.gallery;

public final class TemplateGalleryDataSource_Factory implements dagger.internal.Factory {
    private static final TemplateGalleryDataSource_Factory INSTANCE = new TemplateGalleryDataSource_Factory();

    public static TemplateGalleryDataSource_Factory create() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return new TemplateGalleryEmptyHolder();
    }
}
