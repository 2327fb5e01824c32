/*
 * Dagger factory that builds a new ClientPreferences on every get() call, reading the Account2 and
 * WorkspacePreferenceSet from the two stored providers at that moment rather than at construction.
 */
package com.evernote.util;

import com.evernote.client.Account2;
import com.evernote.preferences.WorkspacePreferenceSet;

public final class ClientPreferencesFactory
  implements dagger.internal.Factory
{
  private final javax.inject.Provider<Account2> clientProvider;
  private final javax.inject.Provider<WorkspacePreferenceSet> preferencesProvider;
  
  public ClientPreferencesFactory(javax.inject.Provider<Account2> clientProvider, javax.inject.Provider<WorkspacePreferenceSet> preferencesProvider)
  {
    this.clientProvider = clientProvider;
    this.preferencesProvider = preferencesProvider;
  }
  
  @Override
  public Object get()
  {
    return new ClientPreferences(clientProvider.get(), preferencesProvider.get());
  }
}
