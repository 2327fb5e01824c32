/*
 * Dagger factory that builds a new TemplateGalleryJsInitializer from a context, setup data, a
 * JavaScript scheduler and template web-view parameters. get() delegates to provideInstance, which
 * reads all four providers on every call, so each get() returns a distinct initializer. create()
 * only wraps the providers, and newTemplateGalleryJsInitializer builds from values the caller has
 * already resolved.
 */
package com.evernote.android.ce.javascript.initializers;

import android.content.Context;

import com.evernote.android.ce.javascript.bridge.TemplateWebViewParams;

import io.reactivex.Scheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TemplateGalleryJsInitializer_Factory implements Factory<TemplateGalleryJsInitializer> {
  private final Provider<Context> contextProvider;

  private final Provider<TalroLinSetup> setupDataProvider;

  private final Provider<Scheduler> javascriptSchedulerProvider;

  /**
   * Extra dependency compared with the editor initializer factory; it supplies the template
   * web-view parameters handed to the initializer as its last argument.
   */
  private final Provider<TemplateWebViewParams> infoProvider;

  public TemplateGalleryJsInitializer_Factory(Provider<Context> contextProvider,
      Provider<TalroLinSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider,
      Provider<TemplateWebViewParams> infoProvider) {
    this.contextProvider = contextProvider;
    this.setupDataProvider = setupDataProvider;
    this.javascriptSchedulerProvider = javascriptSchedulerProvider;
    this.infoProvider = infoProvider;
  }

  @Override
  public TemplateGalleryJsInitializer get() {
    return provideInstance(contextProvider, setupDataProvider, javascriptSchedulerProvider, infoProvider);
  }

  public static TemplateGalleryJsInitializer_Factory create(
      Provider<Context> contextProvider, Provider<TalroLinSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider,
      Provider<TemplateWebViewParams> infoProvider) {
    return new TemplateGalleryJsInitializer_Factory(contextProvider, setupDataProvider, javascriptSchedulerProvider, infoProvider);
  }

  /**
   * Lets callers that already hold the four values build an initializer without going through
   * providers.
   */
  public static TemplateGalleryJsInitializer newTemplateGalleryJsInitializer(Context context,
      TalroLinSetup setupData, Scheduler javascriptScheduler,
      TemplateWebViewParams info) {
    return new TemplateGalleryJsInitializer(context, setupData, javascriptScheduler, info);
  }

  public static TemplateGalleryJsInitializer provideInstance(
      Provider<Context> contextProvider, Provider<TalroLinSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider,
      Provider<TemplateWebViewParams> infoProvider) {
    // Each provider is read at this point rather than in the constructor, so the values reflect
    // whatever the providers return when get() is called.
    return new TemplateGalleryJsInitializer(contextProvider.get(), setupDataProvider.get(), javascriptSchedulerProvider.get(), infoProvider.get());
  }
}
