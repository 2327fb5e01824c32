package com.evernote.ui;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;
import com.evernote.client.Account2;
import com.evernote.client.AccountBundler;

import java.util.HashMap;

/**
 * Keeps the account and its ids across recreation.
 */
public class AppAccountProviderPlugin$$StateSaver<T extends AppAccountProviderPlugin> extends Injector.Object<T>
{
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap();
  private static final InjectionHelper HELPER;

  static
  {
    // The account needs a custom bundler under the same key used in save and restore. It is
    // registered before HELPER receives the map.
    BUNDLERS.put("mAccount", new AccountBundler());
    HELPER = new InjectionHelper("com.evernote.ui.AppAccountProviderPlugin$$StateSaver", BUNDLERS);
  }

  @Override
  public void restore(T target, Bundle state)
  {
    target.mAccount = ((Account2)HELPER.getWithBundler(state, "mAccount"));
    // Keys must match those used in save, or the value is silently lost on restore.
    target.mActiveAccountId = HELPER.getInt(state, "mActiveAccountId");
    target.mAccountId = HELPER.getInt(state, "mAccountId");
  }

  @Override
  public void save(T target, Bundle state)
  {
    HELPER.putWithBundler(state, "mAccount", target.mAccount);
    HELPER.putInt(state, "mActiveAccountId", target.mActiveAccountId);
    HELPER.putInt(state, "mAccountId", target.mAccountId);
  }
}
