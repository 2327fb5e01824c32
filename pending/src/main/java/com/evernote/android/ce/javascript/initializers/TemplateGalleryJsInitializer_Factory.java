package com.evernote.android.ce.javascript.initializers;

import android.content.Context;

import com.evernote.android.ce.javascript.bridge.TemplateWebViewParams;

import fs.z_2;

import nr.b_2;

import ss.a_2;

/**
 * Same shape as the editor factory, plus a TemplateWebViewParams provider; every get() creates a
 * fresh TemplateGalleryJsInitializer.
 */
public final class TemplateGalleryJsInitializer_Factory implements b_2<TemplateGalleryJsInitializer> {
  private final a_2<Context> contextProvider;

  private final a_2<TalroLinSetup> setupDataProvider;

  private final a_2<z_2> javascriptSchedulerProvider;

  private final a_2<TemplateWebViewParams> infoProvider;

  public TemplateGalleryJsInitializer_Factory(a_2<Context> contextProvider,
      a_2<TalroLinSetup> setupDataProvider,
      a_2<z_2> javascriptSchedulerProvider,
      a_2<TemplateWebViewParams> infoProvider) {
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
      a_2<Context> contextProvider, a_2<TalroLinSetup> setupDataProvider,
      a_2<z_2> javascriptSchedulerProvider,
      a_2<TemplateWebViewParams> infoProvider) {
    return new TemplateGalleryJsInitializer_Factory(contextProvider, setupDataProvider, javascriptSchedulerProvider, infoProvider);
  }

  public static TemplateGalleryJsInitializer newTemplateGalleryJsInitializer(Context context,
      TalroLinSetup setupData, z_2 javascriptScheduler,
      TemplateWebViewParams info) {
    return new TemplateGalleryJsInitializer(context, setupData, javascriptScheduler, info);
  }

  /**
   * All four providers are resolved anew on each call, in constructor-argument order, so a change
   * to that order must also be made here and in newTemplateGalleryJsInitializer.
   */
  public static TemplateGalleryJsInitializer provideInstance(
      a_2<Context> contextProvider, a_2<TalroLinSetup> setupDataProvider,
      a_2<z_2> javascriptSchedulerProvider,
      a_2<TemplateWebViewParams> infoProvider) {
    return new TemplateGalleryJsInitializer(contextProvider.get(), setupDataProvider.get(), javascriptSchedulerProvider.get(), infoProvider.get());
  }
}
