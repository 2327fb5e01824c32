/*
 * Base fragment for payment screens: a subclass supplies only a layout resource through
 * getLayoutId, and onCreateView inflates it. The fragment name is the runtime class name, the
 * dialog id is always zero, and the session tag is the current account's auth token.
 */
package com.evernote.paymentNew.PayTab.abs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.ui.EvernoteFragment;

public abstract class AbsPaymentFragment extends EvernoteFragment {

  public static final int DEFAULT_DIALOG_ID = 0;

  public AbsPaymentFragment() {
    Evernote.isOfflineMode();
  }

  public String getSessionTag() {
    return com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken();
  }

  @Override
  protected String getFragmentName() {
    return this.getClass().getName();
  }

  @Override
  public int getDialogId() {
    return DEFAULT_DIALOG_ID;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    return inflater.inflate(this.getLayoutId(), container, false);
  }

  protected abstract int getLayoutId();
}
