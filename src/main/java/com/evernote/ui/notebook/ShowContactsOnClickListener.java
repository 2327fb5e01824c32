/*
 * Click listener for the search view that opens the share screen's contacts panel through
 * showContacts.
 */
package com.evernote.ui.notebook;

import android.view.View;

class ShowContactsOnClickListener implements View.OnClickListener {
  final NotebookShareActivity activity;

  ShowContactsOnClickListener(NotebookShareActivity activity) {
    this.activity = activity;
  }

  public void onClick(View view) {
    this.activity.showContacts();
  }
}
