/*
 * Dagger factory that builds a new EditorJsInitializer from a context, setup data and a JavaScript
 * scheduler. get() delegates to provideInstance, which reads each provider once per call, so every
 * get() yields a fresh initializer. create() only wraps the three providers, while
 * newEditorJsInitializer skips the providers and builds from values the caller has already
 * resolved.
 */
package com.evernote.android.ce.javascript.initializers;

import android.content.Context;

import io.reactivex.Scheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditorJsInitializer_Factory implements Factory<EditorJsInitializer> {
  private final Provider<Context> contextProvider;

  private final Provider<TalroLinSetup> setupDataProvider;

  private final Provider<Scheduler> javascriptSchedulerProvider;

  public EditorJsInitializer_Factory(Provider<Context> contextProvider,
      Provider<TalroLinSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider) {
    this.contextProvider = contextProvider;
    this.setupDataProvider = setupDataProvider;
    this.javascriptSchedulerProvider = javascriptSchedulerProvider;
  }

  @Override
  public EditorJsInitializer get() {
    return provideInstance(contextProvider, setupDataProvider, javascriptSchedulerProvider);
  }

  /**
   * Static entry point for building the factory; it has the same effect as calling the
   * constructor.
   */
  public static EditorJsInitializer_Factory create(Provider<Context> contextProvider,
      Provider<TalroLinSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider) {
    return new EditorJsInitializer_Factory(contextProvider, setupDataProvider, javascriptSchedulerProvider);
  }

  public static EditorJsInitializer newEditorJsInitializer(Context context,
      TalroLinSetup setupData, Scheduler javascriptScheduler) {
    return new EditorJsInitializer(context, setupData, javascriptScheduler);
  }

  public static EditorJsInitializer provideInstance(Provider<Context> contextProvider,
      Provider<TalroLinSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider) {
    // Providers are read in constructor-argument order: context, setup data, then scheduler, so
    // any side effects of a provider happen in that order.
    return new EditorJsInitializer(contextProvider.get(), setupDataProvider.get(), javascriptSchedulerProvider.get());
  }
}
