package com.evernote.util;

import com.evernote.client.Account2;
import com.evernote.preferences.WorkspacePreferenceSet;

/**
 * Every get() builds a new ClientPreferences from fresh provider values. Nothing is cached between
 * calls.
 */
public final class ClientPreferencesFactory
  implements nr.b_2
{
  private final ss.a_2<Account2> clientProvider;
  private final ss.a_2<WorkspacePreferenceSet> preferencesProvider;
  
  public ClientPreferencesFactory(ss.a_2<Account2> clientProvider, ss.a_2<WorkspacePreferenceSet> preferencesProvider)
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
