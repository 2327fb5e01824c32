/*
 * Receives the result of a long screenshot of the note. For a captured bitmap,
 * LightImageSubscriber saves the image on an IO thread. The long image preview then opens on the
 * main thread with the saved path, with the subscription bound to the fragment's lifecycle. A null
 * bitmap or a failed capture shows a toast and resets the fragment's share state.
 */
package com.evernote.ui.note;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Toast;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import io.reactivex.internal.operators.observable.ObservableCreate;

import io.reactivex.plugins.RxJavaPlugins;
import longshot.ScreenshotCallback;
import kotlin.Pair;

/** Handles the long screenshot of a note. */
class LongImagePreviewCallback implements ScreenshotCallback {
    final CeNoteFragment fragment;
    final int requestedWidth;

  LongImagePreviewCallback(CeNoteFragment fragment, int requestedWidth) {
    this.fragment = fragment;
    this.requestedWidth = requestedWidth;
  }

  @Override
  public void onCaptured(Bitmap bitmap) {
    if (bitmap != null) {
      // When isFlagged is set, the toolbar is made visible again before the image is processed.
      if (fragment.isFlagged) {
        fragment.setToolbarVisible(true);
      }
      // The flag is read once here and passed to both the preview and the error consumer. Both
      // therefore see the value from capture time, even if the fragment's field changes during the
      // background work.
      boolean originalFlagState = fragment.isFlagged;
      // This width is handed to LightImageSubscriber as its cut height limit.
      int finalWidth = requestedWidth;
      LightImageSubscriber subscriber = new LightImageSubscriber(fragment, finalWidth, bitmap);
      RxJavaPlugins.onAssembly(new ObservableCreate<>(subscriber))
              .compose(lifecycle.LifecycleBinder.bind(fragment))
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(pair -> CeNoteFragment.openLongImagePreview(fragment, originalFlagState, finalWidth, (Pair) pair),
                      new NoteFragmentFlagConsumer(fragment, originalFlagState),
                      io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                      io.reactivex.internal.functions.Functions.emptyConsumer());
    } else {
      ToastUtils.makeText(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
      fragment.resetShareState(fragment.isFlagged);
    }
  }

  @Override
  public void onPrepared() {
    // Makes the composer web view's background transparent when the screenshot reports that it is
    // prepared.
    fragment.composer.setWebViewBackgroundColor(Color.TRANSPARENT);
  }

  @Override
  public void onFailed(int i, String str) {
    // Handled like a null bitmap; the error code and message are not used.
    ToastUtils.makeText(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
    fragment.resetShareState(fragment.isFlagged);
  }
}
