package com.evernote.android.ce.javascript.initializers;

import android.content.Context;

import fs.z_2;

import nr.b_2;

import ss.a_2;

/**
 * Builds a new EditorJsInitializer on every get(); nothing is cached, so each call yields a
 * separate instance.
 */
public final class EditorJsInitializer_Factory implements b_2<EditorJsInitializer> {
  private final a_2<Context> contextProvider;

  private final a_2<TalroLinSetup> setupDataProvider;

  private final a_2<z_2> javascriptSchedulerProvider;

  public EditorJsInitializer_Factory(a_2<Context> contextProvider,
      a_2<TalroLinSetup> setupDataProvider,
      a_2<z_2> javascriptSchedulerProvider) {
    this.contextProvider = contextProvider;
    this.setupDataProvider = setupDataProvider;
    this.javascriptSchedulerProvider = javascriptSchedulerProvider;
  }

  @Override
  public EditorJsInitializer get() {
    return provideInstance(contextProvider, setupDataProvider, javascriptSchedulerProvider);
  }

  public static EditorJsInitializer_Factory create(a_2<Context> contextProvider,
      a_2<TalroLinSetup> setupDataProvider,
      a_2<z_2> javascriptSchedulerProvider) {
    return new EditorJsInitializer_Factory(contextProvider, setupDataProvider, javascriptSchedulerProvider);
  }

  public static EditorJsInitializer newEditorJsInitializer(Context context,
      TalroLinSetup setupData, z_2 javascriptScheduler) {
    return new EditorJsInitializer(context, setupData, javascriptScheduler);
  }

  /**
   * Each provider's get() is called once per instance, in constructor-argument order: context,
   * setup data, then scheduler.
   */
  public static EditorJsInitializer provideInstance(a_2<Context> contextProvider,
      a_2<TalroLinSetup> setupDataProvider,
      a_2<z_2> javascriptSchedulerProvider) {
    return new EditorJsInitializer(contextProvider.get(), setupDataProvider.get(), javascriptSchedulerProvider.get());
  }
}
