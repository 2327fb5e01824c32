package com.evernote.ui.note;

import com.evernote.client.tracker.Tracker;

/** Tracks the dismissal of the custom template upsell. */
class DismissUpsellRunnable implements Runnable {

  DismissUpsellRunnable(CeNoteFragment fragment) {}

  /**
   * Pairs with the accept event in TemplateUpsellRunnable: same category and label, with action
   * click_dismiss_upsell.
   */
  @Override
  public void run() {
    String category = "templates";
    String action = "click_dismiss_upsell";
    String label = "create_custom_template";
    Tracker.trackEvent(category, action, label, /* value = */ null);
  }
}
