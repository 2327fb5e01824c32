package com.evernote.ui.templates.gallery;

import com.evernote.android.ce.EditorController;
import com.evernote.android.ce.downloader.CeHtmlLoader;
import com.evernote.android.ce.event.CeOpenLinkParser;
import com.evernote.android.ce.javascript.initializers.NoteData;
import com.evernote.client.Account2;
import app.build.BuildChannel;
import app.template.TemplateEndpoint;

/**
 * Every get() builds a new TemplateGalleryViewModel; the factory itself keeps no view model
 * between calls.
 */
public final class TemplateGalleryViewModel_Factory implements factory.Provider {
    private final inject.Provider<CeOpenLinkParser> linkParserProvider;
    private final inject.Provider<BuildChannel> contentProvider;
    private final inject.Provider<CeHtmlLoader> downloaderProvider;
    private final inject.Provider<TemplateGalleryEmptyHolder> dataSourceProvider;
    private final inject.Provider<EditorController> ceProvider;
    private final inject.Provider<TemplateEndpoint> tierProvider;
    private final inject.Provider<Account2> accountProvider;
    private final inject.Provider<NoteData> noteDataProvider;
    private final inject.Provider<String> stringProvider;

    /**
     * Each argument goes into the field at the same position, and get() passes the fields in that
     * order. Reordering either list would hand the view model the wrong dependency.
     */
    public TemplateGalleryViewModel_Factory(inject.Provider<CeOpenLinkParser> provider1,
            inject.Provider<BuildChannel> provider2,
            inject.Provider<CeHtmlLoader> provider3,
            inject.Provider<TemplateGalleryEmptyHolder> provider4,
            inject.Provider<EditorController> provider5,
            inject.Provider<TemplateEndpoint> provider6,
            inject.Provider<Account2> provider,
            inject.Provider<NoteData> provider7,
            inject.Provider<String> provider8) {
        this.linkParserProvider = provider1;
        this.contentProvider = provider2;
        this.downloaderProvider = provider3;
        this.dataSourceProvider = provider4;
        this.ceProvider = provider5;
        this.tierProvider = provider6;
        this.accountProvider = provider;
        this.noteDataProvider = provider7;
        this.stringProvider = provider8;
    }

    @Override
    public Object get() {
        // Each provider is asked again on every call, so whether a shared or fresh dependency
        // comes back is up to that provider.
        return new TemplateGalleryViewModel(this.linkParserProvider.get(),
                this.contentProvider.get(), this.downloaderProvider.get(),
                this.dataSourceProvider.get(), this.ceProvider.get(),
                this.tierProvider.get(), this.accountProvider.get(),
                this.noteDataProvider.get(), this.stringProvider.get());
    }
}
