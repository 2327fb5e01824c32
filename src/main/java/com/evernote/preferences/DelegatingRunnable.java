package com.evernote.preferences;

import android.content.SharedPreferences;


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
      // Kind 0 stops preference observation; other kinds do nothing. target and argument must
      // have the types cast for their kind, or run throws ClassCastException.
      switch(this.kind) {
      case 0:
         ((PreferenceObservable)this.target).stopObserving((SharedPreferences.OnSharedPreferenceChangeListener)this.argument);
         break;
      }

   }
}
