/*
 * Holds one listener of any type for a subclass and clears it in onDetach, so callers of
 * getListener must expect null.
 */
package com.evernote.ui.markup.fragments;

import androidx.fragment.app.Fragment;

public abstract class ListenerFragment<T> extends Fragment {
  private T listener;

  @Override
  public void onDetach() {
    super.onDetach();
    this.listener = null;
  }

  public T getListener() {
    return this.listener;
  }

  public void setListener(T t) {
    this.listener = t;
  }
}
