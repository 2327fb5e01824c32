/*
 * Dagger factory, shared as one static instance, whose get always hands back the single
 * WorkspacePreferences.INSTANCE object.
 */
package com.evernote.preferences;

public final class SingletonProvider implements dagger.internal.Factory {
   private static final SingletonProvider INSTANCE = new SingletonProvider();

   public static SingletonProvider getInstance() {
      return INSTANCE;
   }

   @Override
   public Object get() {
      return WorkspacePreferences.INSTANCE;
   }
}
