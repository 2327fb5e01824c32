/*
 * Saves and restores three presenter fields in a Bundle: whether a search ran, the current order
 * and the current search text. save and restore must use matching keys and types for each field.
 */
package com.evernote.messaging.notesoverview;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class SharedWithMePresenter$$StateSaver<T extends SharedWithMePresenter> extends Injector.Object<T>
{
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap();
  private static final InjectionHelper HELPER;

  static
  {
    // No Bundler is registered in BUNDLERS in this class.
    HELPER = new InjectionHelper("com.evernote.messaging.notesoverview.SharedWithMePresenter$$StateSaver", BUNDLERS);
  }

  @Override
  public void restore(T target, Bundle state)
  {
    target.setHasSearched(HELPER.getBoolean(state, "HasSearched"));
    // The order can travel as a Parcelable because MessageAttachmentGroup$Order implements
    // Parcelable.
    target.setCurrentOrder((MessageAttachmentGroup$Order)HELPER.getParcelable(state, "CurrentOrder"));
    target.setCurrentSearch(HELPER.getString(state, "CurrentSearch"));
  }

  @Override
  public void save(T target, Bundle state)
  {
    HELPER.putBoolean(state, "HasSearched", target.isHasSearched());
    HELPER.putParcelable(state, "CurrentOrder", target.getCurrentOrder());
    HELPER.putString(state, "CurrentSearch", target.getCurrentSearch());
  }
}
