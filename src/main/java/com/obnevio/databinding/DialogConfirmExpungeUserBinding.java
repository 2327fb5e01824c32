/*
 * Declares the two message text views of the expunge-confirmation dialog layout as fields. inflate
 * builds that layout through the default binding component, with no parent.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public abstract class DialogConfirmExpungeUserBinding extends ViewDataBinding {
  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  /**
   * Takes the cancel and confirm views after the two messages, in this order, but stores only the
   * messages.
   */
  protected DialogConfirmExpungeUserBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView primaryText, TextView secondaryText, TextView tvCancel,
      TextView tvConfirm) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  @NonNull
  public static DialogConfirmExpungeUserBinding inflate(@NonNull LayoutInflater inflater) {
    return (DialogConfirmExpungeUserBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.dialog_confirm_expunge_user, null, false, DataBindingUtil.getDefaultComponent());
  }
}
