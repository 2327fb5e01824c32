/*
 * Dagger factory that assembles a TemplateGalleryViewModel from nine injected providers. The
 * constructor stores one provider per view model dependency. get() then pulls a value from each
 * provider and passes them by position to the view model constructor. Each call yields a new view
 * model, while any sharing or scoping of the dependencies is left to the providers.
 */
package com.evernote.ui.templates.gallery;

import com.evernote.android.ce.EditorController;
import com.evernote.android.ce.downloader.CeHtmlLoader;
import com.evernote.android.ce.event.CeOpenLinkParser;
import com.evernote.android.ce.javascript.initializers.NoteData;
import com.evernote.client.Account2;
import app.build.BuildChannel;
import app.template.TemplateEndpoint;

public final class TemplateGalleryViewModel_Factory implements dagger.internal.Factory {
    private final javax.inject.Provider<CeOpenLinkParser> linkParserProvider;
    private final javax.inject.Provider<BuildChannel> contentProvider;
    private final javax.inject.Provider<CeHtmlLoader> downloaderProvider;
    private final javax.inject.Provider<TemplateGalleryEmptyHolder> dataSourceProvider;
    private final javax.inject.Provider<EditorController> ceProvider;
    private final javax.inject.Provider<TemplateEndpoint> tierProvider;
    private final javax.inject.Provider<Account2> accountProvider;
    private final javax.inject.Provider<NoteData> noteDataProvider;
    private final javax.inject.Provider<String> stringProvider;

    /**
     * Parameters arrive in the view model's constructor order; the unnumbered provider is the
     * seventh and feeds accountProvider, so reordering any argument here or in get() would hand
     * the view model the wrong dependency.
     */
    public TemplateGalleryViewModel_Factory(javax.inject.Provider<CeOpenLinkParser> provider1,
            javax.inject.Provider<BuildChannel> provider2,
            javax.inject.Provider<CeHtmlLoader> provider3,
            javax.inject.Provider<TemplateGalleryEmptyHolder> provider4,
            javax.inject.Provider<EditorController> provider5,
            javax.inject.Provider<TemplateEndpoint> provider6,
            javax.inject.Provider<Account2> provider,
            javax.inject.Provider<NoteData> provider7,
            javax.inject.Provider<String> provider8) {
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
        // Providers are asked in field order on every call; this factory caches no value between
        // calls.
        return new TemplateGalleryViewModel(this.linkParserProvider.get(),
                this.contentProvider.get(), this.downloaderProvider.get(),
                this.dataSourceProvider.get(), this.ceProvider.get(),
                this.tierProvider.get(), this.accountProvider.get(),
                this.noteDataProvider.get(), this.stringProvider.get());
    }
}
