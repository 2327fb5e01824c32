/*
 * Hosts MessageThreadInfoFragment for choosing participants to remove. Notes and notebooks are
 * excluded, and the fragment detects this host type to make people rows removable and to set its
 * title.
 */
package com.evernote.messaging;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.R;

public class RemoveParticipantActivity extends EvernoteFragmentActivity {
  @Override
  public EvernoteFragment createFragment() {
    MessageThreadInfoFragment fragment = new MessageThreadInfoFragment();

    // These names must match the adapter names that populateAdapters checks.
    fragment.excludeAdapter("NotebooksAdapter");
    fragment.excludeAdapter("NotesAdapter");

    return fragment;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public String getGAName() {
    return "RemoveParticipantActivity";
  }

  @Override
  protected int getLayoutId() {
    return R.layout.max_width_fragment_shell;
  }

  @Override
  public boolean isPinLockable() {
    return true;
  }
}
