/*
 * Dagger factory that builds a new CeHtmlLoader on each get() from a DownloadRemoteCeApi and a Uri
 * taken from its providers at that moment.
 */
package com.evernote.android.ce.downloader;

import android.net.Uri;

public final class DownloaderFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<DownloadRemoteCeApi> downloaderProvider;
  private final javax.inject.Provider<Uri> uriProvider;

  public DownloaderFactory(javax.inject.Provider<DownloadRemoteCeApi> downloaderProvider,
      javax.inject.Provider<Uri> uriProvider) {
    this.downloaderProvider = downloaderProvider;
    this.uriProvider = uriProvider;
  }

  @Override
  public Object get() {
    return new CeHtmlLoader(downloaderProvider.get(), uriProvider.get());
  }
}
