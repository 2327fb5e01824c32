package com.evernote.preferences;

import android.content.SharedPreferences;

import io.sentry.android.core.internal.util.r_2;
import io.sentry.l0_2;

public final class DelegatingRunnable implements Runnable {
   public final int kind;
   public final Object target;
   public final Object argument;

   public DelegatingRunnable(Object target, Object argument, int kind) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void run() {
      // Kind 0 stops preference observation. Every other kind goes to r_2.a. target and argument
      // must have the types cast for their kind, or run throws ClassCastException.
      switch(this.kind) {
      case 0:
         PreferenceObservable.stopObserving((PreferenceObservable)this.target, (SharedPreferences.OnSharedPreferenceChangeListener)this.argument);
         break;
      default:
         r_2.a((r_2)this.target, (l0_2)this.argument);
      }

   }
}
