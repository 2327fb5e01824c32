package com.evernote.android.ce.event;

import com.squareup.moshi.Moshi;

public final class CeJavascriptEventParserFactory implements factory.Provider {
  private final provider.Provider<Moshi> moshiProvider;

  public CeJavascriptEventParserFactory(provider.Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Object get() {
    // Each get() builds a new parser from the current Moshi.
    return new CeJavascriptEventParser(moshiProvider.get());
  }
}
