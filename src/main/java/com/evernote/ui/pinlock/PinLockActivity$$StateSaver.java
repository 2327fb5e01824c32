/*
 * Copies three @State fields of a PinLockActivity to and from a Bundle, after the LandingActivity
 * saver has handled the inherited state. save and restore use the same three keys, each being the
 * field's own name, so restore reads back exactly what save wrote.
 */
package com.evernote.ui.pinlock;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.ui.landing.LandingActivity$$StateSaver;

import java.util.HashMap;

public class PinLockActivity$$StateSaver<T extends PinLockActivity> extends LandingActivity$$StateSaver<T> {

  /**
   * Nothing in this class adds an entry; the map is only handed to HELPER.
   */
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.pinlock.PinLockActivity$$StateSaver", BUNDLERS);



    @Override
    public void restore(T target, Bundle savedInstanceState) {
        // The parent saver runs first, so inherited state is restored before these three fields.
        super.restore(target, savedInstanceState);
        InjectionHelper helper = HELPER;
      target.mFingerprintKeyPermanentlyInvalided = helper.getBoolean(savedInstanceState, "mFingerprintKeyPermanentlyInvalided"); 
      target.mFingerprintFailedPermanently = helper.getBoolean(savedInstanceState, "mFingerprintFailedPermanently"); 
      target.mFingerPrintError = helper.getCharSequence(savedInstanceState, "mFingerPrintError"); 
    }

    @Override
    public void save(T target, Bundle outState) {
        // The parent saver writes first, then the three fields below are added under their field
        // names.
        super.save(target, outState);
        InjectionHelper helper = HELPER;
      helper.putBoolean(outState, "mFingerprintKeyPermanentlyInvalided", target.mFingerprintKeyPermanentlyInvalided); 
      helper.putBoolean(outState, "mFingerprintFailedPermanently", target.mFingerprintFailedPermanently); 
      helper.putCharSequence(outState, "mFingerPrintError", target.mFingerPrintError); 
    }

}
