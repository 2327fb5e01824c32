/*
 * A SearchActivity for deep-link launches that tags its dialog trigger origin and reports its own
 * analytics screen name.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.messages.MessageTrigger;

/**
 * Search activity started from a deep link.
 */
public class GoogleSearchActivity extends SearchActivity {


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate, so it is already set during the superclass's creation.
    mShowDialogCallOrigin = MessageTrigger.TriggerPoint.FROM_DEEP_LINK;
    super.onCreate(savedInstanceState);
  }

  @Override
  public String getGAName() {
    return "/googleSearch";
  }
}
