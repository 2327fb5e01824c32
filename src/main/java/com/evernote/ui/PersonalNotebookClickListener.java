/*
 * Preference click handler that shows the notebook list. When the current account is a business
 * account marked personal, it uses that account's equivalent account, and otherwise the original
 * one.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.Account2;
import com.evernote.client.AccountUtils;

 class PersonalNotebookClickListener
  implements Preference.OnPreferenceClickListener
{
  final NotebooksPreferenceFragment fragment;
  final Account2 account;

  PersonalNotebookClickListener(NotebooksPreferenceFragment paramNotebooksPreferenceFragment, Account2 paramAccount2)
  {
    fragment = paramNotebooksPreferenceFragment;
    account = paramAccount2;
  }
  
  @Override
  public boolean onPreferenceClick(Preference paramPreference)
  {
    Account2 localAccount2;
    if ((account.getAccountInfo().isBusinessAccount()) && (account.isPersonal())) {
      localAccount2 = AccountUtils.findEquivalentAccount(account);
    } else {
      localAccount2 = null;
    }
    // The original account is kept when the condition fails or the lookup returns null. Returning
    // true marks the click as consumed.
    if (localAccount2 == null) {
      localAccount2 = account;
    }
    NotebooksPreferenceFragment.showNotebooks(fragment, localAccount2);
    return true;
  }
}
