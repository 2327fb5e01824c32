/*
 * Dagger factory that makes a new CeJavascriptEventParser on each get(), passing the Moshi
 * instance from its provider.
 */
package com.evernote.android.ce.event;

import com.squareup.moshi.Moshi;

public final class CeJavascriptEventParserFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<Moshi> moshiProvider;

  public CeJavascriptEventParserFactory(javax.inject.Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Object get() {
    return new CeJavascriptEventParser(moshiProvider.get());
  }
}
