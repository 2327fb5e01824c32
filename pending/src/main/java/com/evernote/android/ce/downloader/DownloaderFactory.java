package com.evernote.android.ce.downloader;

import android.net.Uri;

public final class DownloaderFactory implements factory.Provider {
  private final provider.Provider<DownloadRemoteCeApi> downloaderProvider;
  private final provider.Provider<Uri> uriProvider;

  public DownloaderFactory(provider.Provider<DownloadRemoteCeApi> downloaderProvider,
      provider.Provider<Uri> uriProvider) {
    this.downloaderProvider = downloaderProvider;
    this.uriProvider = uriProvider;
  }

  @Override
  public Object get() {
    // Each get() builds a new CeHtmlLoader from the current downloader and Uri.
    return new CeHtmlLoader(downloaderProvider.get(), uriProvider.get());
  }
}
