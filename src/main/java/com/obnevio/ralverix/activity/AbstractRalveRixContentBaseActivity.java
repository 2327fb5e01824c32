/*
 * Base activity that records a "click_more" event in the note page category each time its options
 * menu opens, then defers to the parent handling.
 */
package com.obnevio.ralverix.activity;

import android.view.Menu;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;

public abstract class AbstractRalveRixContentBaseActivity extends BetterFragmentActivity {
  @Override // com.evernote.ui.BetterFragmentActivity
  public boolean onMenuOpened(int i, Menu menu) {
    if (menu != null) {
      Tracker.trackEvent("yx_pen", "note_page", "click_more",
          null);
    }
    return super.onMenuOpened(i, menu);
  }
}
