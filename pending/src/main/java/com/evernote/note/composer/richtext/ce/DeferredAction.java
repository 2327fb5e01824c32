/*
 * Runnable that stores a target, an argument and a kind code; on run() it casts the first two to
 * the types one of two static methods expects and calls that method with them.
 */
package com.evernote.note.composer.richtext.ce;

import android.app.Activity;

import com.obnevio.audiotranscribe.realtime.TranscribeErrorDialogs;

import java.util.ArrayList;

public final class DeferredAction implements Runnable {
  public final int kind;
  public final Object target;
  public final Object argument;

    public DeferredAction(Object target, Object argument,int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
      // Kind 0 builds the menu, and any other value, not only 1, runs the upsell handler.
      switch(kind) {
          case 0:
              RightDrawerCeMenuActivity.buildMenu((RightDrawerCeMenuActivity)target, (ArrayList)argument);
              break;
          default:
              TranscribeErrorDialogs.onUpsellAccepted((TranscribeErrorDialogs)target, (Activity)argument);
              break;
      }

    }
}
