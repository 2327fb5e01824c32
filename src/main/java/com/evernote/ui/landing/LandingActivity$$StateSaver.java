/*
 * Copies seven annotated fields of a LandingActivity to and from a Bundle so they survive
 * recreation. save writes each field under a key equal to its field name, and restore reads them
 * back through the same shared helper.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class LandingActivity$$StateSaver<T extends LandingActivity> extends Injector.Object<T> {

  private final static HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private final static InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.landing.LandingActivity$$StateSaver", BUNDLERS);

  @Override
  public void restore(final T target, Bundle state) {
    // Keys here must stay identical to those written in save, or a restored field loses its saved
    // value.
    target.mTriedSmartLock = HELPER.getBoolean(state, "mTriedSmartLock");
    target.mHadPreviousRegistrationFailure = HELPER.getBoolean(state, "mHadPreviousRegistrationFailure");
    target.mAutofilledEmail = HELPER.getBoolean(state, "mAutofilledEmail");
    target.mHadSSOFailure = HELPER.getBoolean(state, "mHadSSOFailure");
    // The Parcelable is cast back to MessageInviteInfo, so whatever save stores under mInviteInfo
    // must be that type or null.
    target.mInviteInfo = (MessageInviteInfo) HELPER.getParcelable(state, "mInviteInfo");
    target.mGoogleIdResult = HELPER.getString(state, "mGoogleIdResult");
    target.mUsedAccountEmails = HELPER.getString(state, "mUsedAccountEmails");
  }

  @Override
  public void save(final T source, Bundle state) {
    HELPER.putBoolean(state, "mTriedSmartLock", source.mTriedSmartLock);
    HELPER.putBoolean(state, "mHadPreviousRegistrationFailure", source.mHadPreviousRegistrationFailure);
    HELPER.putBoolean(state, "mAutofilledEmail", source.mAutofilledEmail);
    HELPER.putBoolean(state, "mHadSSOFailure", source.mHadSSOFailure);
    HELPER.putParcelable(state, "mInviteInfo", source.mInviteInfo);
    HELPER.putString(state, "mGoogleIdResult", source.mGoogleIdResult);
    HELPER.putString(state, "mUsedAccountEmails", source.mUsedAccountEmails);
  }

}
