/*
 * Static member-injection helpers, each writing one dependency straight into a field of a
 * RichTextComposerCe instance. Parameter and field names differ: the PlayServicesChecker is stored
 * in firebase and the TemplateEndpoint in editorSwitchObservable.
 */
package com.evernote.note.composer.richtext;

import com.evernote.android.ce.EditorController;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.firebase.PlayServicesChecker;

import injection.MembersInjector;
import app.template.TemplateEndpoint;

public final class RichTextComposerInjector implements MembersInjector<RichTextComposerCe> {
  public static void injectCeListener(RichTextComposerCe instance, EditorController ceListener) {
    // Plain assignment with no check, so passing null leaves the field null.
    instance.ceLoader = ceListener;
  }

  public static void injectEventParser(RichTextComposerCe instance, CeJavascriptEventParser eventParser) {
    instance.eventParser = eventParser;
  }

  public static void injectAnalytics(RichTextComposerCe instance, PlayServicesChecker analytics) {
    instance.firebase = analytics;
  }

  public static void injectPerformanceTracker(RichTextComposerCe instance, TemplateEndpoint performanceTracker) {
    instance.editorSwitchObservable = performanceTracker;
  }
}
