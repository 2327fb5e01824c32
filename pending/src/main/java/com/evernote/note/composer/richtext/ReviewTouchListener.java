/*
 * Touch listener that hands each touch event, with its view, to the review composer's static
 * dispatch helper.
 */
package com.evernote.note.composer.richtext;

import android.view.MotionEvent;
import android.view.View;

/** Forwards touch events to the review composer. */
public final class ReviewTouchListener implements View.OnTouchListener {
  public final ReviewComposer reviewComposer;

  public ReviewTouchListener(ReviewComposer reviewComposer) {
    this.reviewComposer = reviewComposer;
  }

  public final boolean onTouch(View view, MotionEvent motionEvent) {
    ReviewComposer.dispatchTouchToFragment(this.reviewComposer, view, motionEvent);
    // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
    return false;
  }
}
