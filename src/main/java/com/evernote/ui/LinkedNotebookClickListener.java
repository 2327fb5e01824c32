/*
 * Preference click handler that opens the notebook list for an account. When the current business
 * account has expired, it switches to the equivalent account of the other kind.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.Account2;
import com.evernote.client.AccountUtils;

 class LinkedNotebookClickListener
  implements Preference.OnPreferenceClickListener
{
  final NotebooksPreferenceFragment fragment;
  final Account2 account;

  LinkedNotebookClickListener(NotebooksPreferenceFragment paramNotebooksPreferenceFragment, Account2 paramAccount2)
  {
    fragment = paramNotebooksPreferenceFragment;
    account = paramAccount2;
  }
  
  @Override
  public boolean onPreferenceClick(Preference paramPreference)
  {
    Account2 localAccount2;
    if ((account.getAccountInfo().isBusinessAccount()) && (account.isExpired())) {
      localAccount2 = AccountUtils.findEquivalentAccountOfOtherKind(account);
    } else {
      localAccount2 = null;
    }
    // Keeps the original account when the condition fails or no equivalent is found. Returning
    // true marks the click as handled.
    if (localAccount2 == null) {
      localAccount2 = account;
    }
    NotebooksPreferenceFragment.showNotebooks(fragment, localAccount2);
    return true;
  }
}
