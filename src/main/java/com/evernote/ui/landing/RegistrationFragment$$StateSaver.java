/*
 * Saves and restores the two @State booleans of a RegistrationFragment through a Bundle,
 * delegating to one InjectionHelper keyed by this class name. The keys written in save are the
 * ones read back in restore, so renaming one side alone would lose the value.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class RegistrationFragment$$StateSaver<T extends RegistrationFragment> extends Injector.Object<T> {
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.landing.RegistrationFragment$$StateSaver", BUNDLERS);

  @Override
  public void restore(T target, Bundle state) {
    target.mShowFullRegisterPage = HELPER.getBoolean(state,"mShowFullRegisterPage");
    target.mbUserEdited = HELPER.getBoolean(state,"mbUserEdited");
  }

  @Override
  public void save(T target, Bundle state) {
    HELPER.putBoolean(state, "mShowFullRegisterPage", target.mShowFullRegisterPage);
    HELPER.putBoolean(state, "mbUserEdited", target.mbUserEdited);
  }
}
