/*
 * Opens a fixed help article in the app's WebActivity when the help link on the space list is
 * clicked.
 */
package com.evernote.ui.cooperation;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evernote.ui.WebActivity;

class HelpLinkClickListener implements View.OnClickListener {

  private final CooperationSpaceListFragment listFragment;

  HelpLinkClickListener(CooperationSpaceListFragment listFragment) {
    this.listFragment = listFragment;
  }

  @Override
  public void onClick(View v) {
    // Both building and starting the intent go through the fragment's mActivity, so it must be set
    // when the click arrives.
    Intent i = WebActivity.createUriIntent(listFragment.mActivity, Uri.parse(
        "https://support.example/hc/articles/134591"));
    listFragment.mActivity.startActivity(i);
  }
}
