/*
 * Retained fragment that holds a registration in FingerprintEventRegistry for as long as it lives.
 * onCreate registers an id taken from hashCode, onDestroy removes it, and both event methods look
 * up that same id. Because the instance is retained, a configuration change keeps the same id and
 * registration.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evernote.ui.pinlock.FingerprintAuthenticator$AuthenticationEvent;

public final class PinLockActivity$FingerprintFragment extends Fragment
{
  private long fragmentId;

  public PinLockActivity$FingerprintFragment()
  {
    setRetainInstance(true);
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // onCreate must run before getAuthenticationEvents or subscribeDefaultListener, since
    // fragmentId is 0 until then.
    this.fragmentId = hashCode();
    FingerprintEventRegistry.getInstance().register(this.fragmentId);
  }

  @Override
  public final void onDestroy()
  {
    FingerprintEventRegistry.getInstance().unregister(this.fragmentId);
    super.onDestroy();
  }

  public final c.a.s<FingerprintAuthenticator$AuthenticationEvent> getAuthenticationEvents()
  {
    return FingerprintEventRegistry.getInstance().getEvents(this.fragmentId);
  }

  public final void subscribeDefaultListener()
  {
    // Hands the static listener shared by all PinLockActivity instances to this fragment's event
    // source.
    FingerprintEventRegistry.getInstance().getEvents(this.fragmentId).a(PinLockActivity.fingerprintEventListener);
  }
}
