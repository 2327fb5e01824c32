/*
 * Copies the three fingerprint-related @State fields of a PinLockActivity into a Bundle and back
 * through one shared InjectionHelper, each under a key equal to the field name. save and restore
 * must use the same keys; if a key changes in only one of them, that value is lost on restore.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class PinLockActivity$$StateSaver<T extends com.evernote.ui.PinLockActivity > extends Injector.Object<T>
{
  /**
   * No entries are added in this class; the map is only handed to the helper when it is built.
   */
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String,Bundler<?>>();
  private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.PinLockActivity$$StateSaver", PinLockActivity$$StateSaver.BUNDLERS);

  @SuppressWarnings("unchecked")
  @Override
  public void save(T target, Bundle state) {
    // Booleans and the CharSequence each use their typed helper method; a null mFingerPrintError
    // is stored as it is.
    HELPER.putBoolean(state, "mFingerprintKeyPermanentlyInvalided", target.mFingerprintKeyPermanentlyInvalided);
    HELPER.putBoolean(state, "mFingerprintFailedPermanently", target.mFingerprintFailedPermanently);
    HELPER.putCharSequence(state, "mFingerPrintError", target.mFingerPrintError);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void restore(T target, Bundle state) {
    target.mFingerprintKeyPermanentlyInvalided = HELPER.getBoolean(state, "mFingerprintKeyPermanentlyInvalided");
    target.mFingerprintFailedPermanently = HELPER.getBoolean(state, "mFingerprintFailedPermanently");
    target.mFingerPrintError = HELPER.getCharSequence(state, "mFingerPrintError");
  }
}
